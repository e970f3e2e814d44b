// Stand-in for the maker's pdf-scanner library: the store of scanner jobs.
package com.beltavia.pdfscanner.dao;

public interface ScannerJobDao {

    /** stores a new job and returns its id */
    String insert(ScannerJob job);

    /** null if there is no such job */
    ScannerJob find(String id);

    /** what the scanner writes when it has read a job: file name, status and the XML of its pages */
    void update(ScannerJob job);

    void delete(String id);
}
