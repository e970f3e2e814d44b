// Stand-in for the maker's thumbnail service: the state of a thumbnail job.
package com.beltavia.thumbnail.dao;

public enum ThumbnailStatus {
    PENDING, READY, FAILED, CANCELLED
}
