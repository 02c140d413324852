package types;

/**
 * Names of the login types, as the login plug-ins are registered.
 */
public class LoginTypes {

    public static String nameOf(int type) {
        switch (type) {
            case 1:
                return "Visitor";
            case 3:
                return "Google";
            case 4:
                return "Facebook";
            case 8:
                return "PlayGames";
            default:
                return "Unknown(" + type + ")";
        }
    }
}
