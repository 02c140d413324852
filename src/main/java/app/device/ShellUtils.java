package app.device;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class ShellUtils {

    /**
     * Runs one command through sh, or su when isRoot is set, and waits for it. output holds what it
     * printed (error text included); a command that cannot start gives result -1 and no output.
     */
    public static ShellResult execCommand(String command, boolean isRoot) {
        ShellResult shellResult = new ShellResult();
        try {
            Process process = new ProcessBuilder(isRoot ? "su" : "sh", "-c", command).redirectErrorStream(true).start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line).append('\n');
            }
            reader.close();
            shellResult.output = builder.toString();
            shellResult.result = process.waitFor();
        } catch (Exception e) {
            shellResult.result = -1;
        }
        return shellResult;
    }

    public static class ShellResult {
        public int result;
        public String output;
    }
}
