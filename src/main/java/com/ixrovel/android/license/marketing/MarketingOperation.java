/*
 * Holds one marketing operation: its start and end dates, its type, the URL of its content and its
 * id. Only the content URL and id are public; the others are read through toString or inside the
 * package.
 */
package com.ixrovel.android.license.marketing;

import java.util.Date;

public final class MarketingOperation {
    private final Date beginDate;
    private final Date endDate;
    final String operationType;
    public final String contentUrl;
    public final long id;

    public MarketingOperation(Date date, Date date2, String str, String str2, long j) {
        this.beginDate = date;
        this.endDate = date2;
        this.operationType = str;
        this.contentUrl = str2;
        this.id = j;
    }

    @Override
    public final String toString() {
        // Puts every field, the dates included, into one line of text for logs.
        return "MarketingOperation{beginDate=" + this.beginDate + ", endDate=" + this.endDate + ", operationType='" + this.operationType + "', id=" + this.id + ", contentUrl='" + this.contentUrl + "'}";
    }
}
