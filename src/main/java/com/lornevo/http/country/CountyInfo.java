/*
 * Holds the single isCN flag returned by the region check, with a getter, setter and toString.
 */
package com.lornevo.http.country;

public class CountyInfo {

    private boolean isCN;

    public boolean isIsCN() {
        return isCN;
    }

    public void setIsCN(boolean isCN) {
        this.isCN = isCN;
    }

    @Override
    public String toString() {
        return "CountyInfo{" +
                "isCN=" + isCN +
                '}';
    }
}
