package gw.raskleyka.helpers;

/**
 * Compile-time switches and endpoint paths; each path is resolved against BaseURL by the REST
 * interface.
 */
public final class Constants {
    /**
     * Debug mode
     */
    public static final boolean DEBUG = false;

    /**
     * Test mode
     */
    public static final boolean TEST = false;

    /**
     * Fake mode
     */
    public static final boolean FAKE = false;

    /**
     * Client photo width
     */
    public static final int PHOTO_WIDTH = 640;

    /**
     * How much seconds location needs to search
     */
    public static final int GPS_SEARCH_TIMEOUT = 5;

    /**
     * Location send timeout
     */
    public static final int GPS_SEND_TIMEOUT = 10;

    /**
     * Interval between location updates
     */
    public static final int GPS_UPDATE_TIMEOUT = 6;

    /**
     * URL of host server
     */
    public static final String HostingURL = "server.example";

    /**
     * URL of base server with API
     */
    public static final String BaseURL = "https://" + HostingURL + "/api_v1/";

    //API Questions

    /**
     * REST API
     */

    // Login
    public static final String RequestLogin = "/api_v1";
    // get task list
    public static final String RequestGetTasks = "tasks/";
    // get task info with the task_id
    public static final String RequestGetTask = "task/{task_id}/";
    // set task complete information
    public static final String RequestPostTaskCompleted = "task/{task_id}/";
    // set location coords
    public static final String RequestPutCoordsRequest = "location/";
    // get questions of questionary
    public static final String RequestGetQuestionary = "questionary/{questionary_id}";
    // task start and end time
    public static final String RequestPutTaskTime = "task/{task_id}/";
    // POST for control point coords
    public static final String RequestPostControlPoint = "point/";
    // PUT comment for control point
    public static final String RequestPutPointComment = "point/{point_id}/";
    // PUT for sure that a task is made in the location
    public static final String RequestPutPointConfirm = "point/confirm/";
    // POST photo
    public static final String RequestPostPhoto = "photo/";
    // save questionary
    public static final String RequestPostQuestionary = "questionary/completed/";
    // save questionary answer
    public static final String RequestPostAnswer = "questionary/completed/answer/";
}
