/*
 * Item contract with a readable and settable integer type and a settable integer number.
 */
package lbi.bmxcopenhagen.interfaces;

public interface CFWItemInterface {
	public int getItemType();
	public void setItemType(int type);
	public void setItemNumber(int n);
}
