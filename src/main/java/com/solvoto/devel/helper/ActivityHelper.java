/*
 * Reports whether any argument is null and stops at the first null it finds. An empty argument
 * list gives false.
 */
package com.solvoto.devel.helper;

public class ActivityHelper {

    public static boolean isNull(Object... objects) {
        boolean isNull = false;
        for (Object o : objects) {
            if (o == null) {
                isNull = true;
                break;
            }
        }
        return isNull;
    }
}
