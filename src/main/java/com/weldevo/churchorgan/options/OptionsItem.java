/*
 * Holds the title and subtitle text of one settings row shown by OptionsArray.
 */
package com.weldevo.churchorgan.options;

public class OptionsItem
{
    public String primary;
    public String secondary;


    public OptionsItem()
    {

    }


    public OptionsItem(String primary, String secondary)
    {
        this.primary = primary;
        this.secondary = secondary;
    }
}
