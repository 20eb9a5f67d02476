/*
 * One photos table row as read back: Id is the _id as text.
 */
package gw.raskleyka.database;

public class PhotoPointData {

    public String Id;
    public long pointId;
    public String file;

    public PhotoPointData(String Id, long pointId, String file) {
        this.Id = Id;
        this.pointId = pointId;
        this.file = file;
    }
}
