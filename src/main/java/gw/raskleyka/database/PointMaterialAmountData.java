/*
 * One materials table row: a point and its stored count.
 */
package gw.raskleyka.database;

public class PointMaterialAmountData
{
    public long pointId;
    public int amount;

    public PointMaterialAmountData(long pointId, int amount) {
        this.pointId = pointId;
        this.amount = amount;
    }
}
