/*
 * Pairs a string value with a checked flag; both fields are public.
 */
package fm.radio.model;

public class CheckedValue {
    public String value;
    public Boolean checked;

    public CheckedValue(Boolean checked, String value) {
        this.value = value;
        this.checked = checked;
    }
}
