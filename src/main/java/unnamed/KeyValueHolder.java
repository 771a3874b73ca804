/*
 * Plain mutable holder pairing a text value with an int.
 */
package unnamed;

public class KeyValueHolder {
    public String  text;
    
    public int     number;
}
