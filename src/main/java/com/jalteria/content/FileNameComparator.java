/*
 * Orders File objects by the case-sensitive string ordering of their last path element, so B.png
 * sorts before a.png.
 */
package com.jalteria.content;

import java.io.File;
import java.util.Comparator;

class FileNameComparator implements Comparator<File>
{
    public int compareByName (File o1, File o2) {
        return String.valueOf(o1.getName()).compareTo(o2.getName());
    }

    @Override
    public int compare(File object1, File object2)
    {
     return compareByName (object1, object2);
    }
}
