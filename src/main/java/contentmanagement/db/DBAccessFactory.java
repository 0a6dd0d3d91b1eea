/*
 * Maps settings.type to a backend: "cloudscape" gives DBCloudscapeAccess, "oracle" gives
 * DBOracleAccess, and any other value gives null.
 */
package contentmanagement.db;

public class DBAccessFactory {
    public static DBAccessInterface create(DBSettings settings) {
        if (settings.type.equals("cloudscape")) {
            return new DBCloudscapeAccess(settings);
        } else if (settings.type.equals("oracle")) {
            return new DBOracleAccess(settings);
        } else {
            return null;
        }
    }
}
