/*
 * Describes one plugin: its type, its name, the class to instantiate and, once created, the
 * instance. PluginManager fills the instance from pluginClass and routes each record by type.
 */
package plugin;

public class PluginInfo {
    /**
     * 组件类名
     */
    private Class pluginClass;
    /**
     * 组件实例
     */
    private PluginComponent plugin;
    /**
     * 组件名称
     */
    private String name;
    /**
     * 组件的类型
     */
    private String type;

    public Class getPluginClass() {
        return pluginClass;
    }

    public void setPlugin(PluginComponent plugin) {
        this.plugin = plugin;
    }

    public PluginComponent getPlugin() {
        return plugin;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    /**
     * The three factories set the exact type strings that PluginManager matches when it sorts
     * remote plugins and registers each plugin.
     */
    public static PluginInfo createPayment(String name, Class componentClass) {
        return new PluginInfo("payment", name, componentClass);
    }

    public static PluginInfo createAnalytics(String name, Class componentClass) {
        return new PluginInfo("analytics", name, componentClass);
    }

    public static PluginInfo createLogin(String name, Class componentClass) {
        return new PluginInfo("login", name, componentClass);
    }

    /**
     * Leaves every field null; a record like this is skipped by initPlugins unless an instance is
     * set.
     */
    public PluginInfo() {

    }

    public PluginInfo(String type, String name, Class componentClass) {
        this.type = type;
        this.name = name;
        this.pluginClass = componentClass;
    }
}
