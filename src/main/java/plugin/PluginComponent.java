/*
 * Contract that lets PluginManager check, prepare and start every plugin.
 */
package plugin;

import android.content.Context;

public interface PluginComponent {

    /**
     * 判断插件是否可用
     */
    boolean isReady();

    /**
     * 初始化
     */
    void initialize(Context context, String name);

    /**
     * 是否已安装该插件
     */
    boolean isInstalled();
}
