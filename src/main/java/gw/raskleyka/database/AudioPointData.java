/*
 * One audio table row as read back: Id is the _id as text, and time is the stored date string.
 */
package gw.raskleyka.database;

public class AudioPointData
{
    public String Id;
    public long pointId;
    public String file;
    public String time;

    public AudioPointData(String Id, long pointId, String file, String time) {
        this.Id = Id;
        this.pointId = pointId;
        this.file = file;
        this.time = time;
    }
}
