/*
 * Request body for a reader-count query, with action fixed to "seqs" and a list of message
 * sequence numbers.
 */
package com.lornevo.http.message;

import java.util.List;

public class GetReaderCountsRequest {
    private String action = "seqs";
    private List<Long> seqs;

    public void setSeqs(List<Long> seqs) {
        this.seqs = seqs;
    }
}
