package app.device;

import android.text.TextUtils;
import android.util.Pair;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import analytics2.AnalyticsManager;

public class PingUtils {
    /**
     * Build ping command string.
     *
     * @param packageCount the pkg count
     * @param packageSize  the pkg size
     * @param timeout      the timeout
     * @param host         the host
     * @return the string
     */
    public static String buildPingCommand(int packageCount, int packageSize, int timeout, String host) {
        // -c is the packet count, -s the payload bytes and -w the overall deadline in seconds.
        return "ping -c " + packageCount + " -s " + packageSize + " -w " + timeout + " " + host;
    }

    /**
     * 构建默认ping命令
     *
     * @param host the host
     * @return the string
     */
    public static String buildDefaultPingCommand(String host) {
        // Produces "ping -c 4 -s 64 -w 10 <host>", so a run lasts at most about 10 seconds.
        return buildPingCommand(4, 64, 10, host);
    }

    /**
     * 提取符合条件的主机的文本值,多于两段时只保留前两段
     *
     * @param data    the data
     * @param pattern the pattern
     * @return string string
     */
    private static String extractMatch(String data, String pattern) {
        // The lookarounds capture the text between "PING " and " bytes of data", e.g. "host (ip)
        // 56(84)", which is cut to "host (ip)". No match gives "".
        Matcher m = Pattern.compile(pattern).matcher(data);
        if (m.find()) {
            String raw = m.group().trim();
            String[] arr = raw.split(" ");
            // Fewer than three space-separated parts are returned whole.
            if (arr.length < 3) {
                return raw;//保留原始值
            }
            List<String> temp = new ArrayList<>(arr.length);
            Collections.addAll(temp, arr);
            List<String> out = temp.subList(0, 2);
            return TextUtils.join(" ", out);
        }
        return "";
    }

    /**
     * Report result.
     *
     * @param eventId    the event id
     * @param pingDomain the ping domain
     * @param pingStatus the ping statu
     * @param pingResult the ping result
     */
    private static void reportPingResult(String eventId, String pingDomain, int pingStatus, String pingResult) {
        Map params = new HashMap();
        // Only exit code 0 counts as success. -1 means no exit code was obtained.
        params.put("success", pingStatus == 0);
        params.put("ping_id", eventId);
        params.put("ping_domain", pingDomain);
        params.put("ping_status", pingStatus);
        params.put("ping_result", pingResult);
        String pingAddress = extractMatch(pingResult, "(?<=PING )(.*?)(?= bytes of data)");
        params.put("ping_address", pingAddress);
        AnalyticsManager.getInstance().trackEvent("sdk_ping_result", params, null);
    }

    /**
     * run ping shell.
     * <p>
     * command: command
     * return 2 elements, first is a return value, second is a result value out error
     */
    public static Pair runCommand(String command) {
        // Stays -1 when exec or waitFor throws before an exit code is set.
        int result = -1;
        StringBuilder out = new StringBuilder();
        Process proc = null;
        BufferedReader reader = null;
        String rawOut;
        try {
            proc = Runtime.getRuntime().exec(command);// 执行命令
            // Blocks until ping exits, up to the -w deadline, so this must not run on the main
            // thread.
            result = proc.waitFor(); // 0为成功,else为失败
            // if result != 0,get error information,
            if (result == 0) {
                reader = new BufferedReader(new InputStreamReader(proc.getInputStream()));
            } else {
                reader = new BufferedReader(new InputStreamReader(proc.getErrorStream()));
            }
            String line = "";
            // read until line is null
            while ((line = reader.readLine()) != null) {
                if (TextUtils.isEmpty(line)) {
                    continue;
                }
                // 跳过重复应答行
                if (line.contains("(DUP!)")) {
                    continue;
                }
                // Lines are joined with CRLF, and the final separator is trimmed below.
                out.append(line);
                if (!TextUtils.isEmpty(line)) {
                    out.append("\r\n");
                }

            }
            rawOut = out.toString().trim();
            reader.close();
            proc.waitFor();
        } catch (IOException e) {
            // On failure the text is the exception string, while the code keeps its last value.
            rawOut = e.toString();
            e.printStackTrace();
        } catch (InterruptedException e) {
            rawOut = e.toString();
            e.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
                if (proc != null) {
                    // destroy in finally ends the process even after an exception.
                    proc.destroy();
                }
            } catch (Exception ignored) {
            }
        }
        // first is the exit code and second is the collected text.
        return Pair.create(result, rawOut);
    }

    /**
     * 执行ping命令,并上报
     *
     * @param eventId the event id
     * @param domain  the domain
     */
    public static void pingAndReport(String eventId, String domain) {
        String ping = buildDefaultPingCommand(domain);
        Pair<Integer, String> result = runCommand(ping);
        reportPingResult(eventId, domain, result.first, result.second);
    }

    /**
     * Ping URL and report.
     *
     * @param url the url
     */
    public static void pingUrlHost(String url) {
        try {
            URL u = new URL(url);
            // A malformed URL is only logged and nothing is reported. The event id is null.
            pingAndReport(null, u.getHost());
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    public static void pingGoogle(String pingId) {
        pingAndReport(pingId, "google.com");
    }
}
