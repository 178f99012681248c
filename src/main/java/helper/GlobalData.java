/*
 * Holds one static string that HelperSync's Send methods fill before starting a service; Clean
 * resets it to empty.
 */
package helper;

public class GlobalData {

    public static String dataService;

    public static String getDataService() {
        return dataService;
    }

    public static void setDataService(String dataService) {
        GlobalData.dataService = dataService;
    }

    public static void Clean()
    {
        dataService = "";
    }

}
