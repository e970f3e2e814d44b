// Stand-in for the maker's pdf-scanner library: scanner jobs kept by JDBC in the DataSource given, tables created from scanner_job.sql when missing.
package com.beltavia.pdfscanner.dao.impl;

import com.beltavia.core.util.IdFactory;
import com.beltavia.pdfscanner.dao.ScannerJob;
import com.beltavia.pdfscanner.dao.ScannerJobDao;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Date;

import javax.sql.DataSource;

import org.apache.commons.io.IOUtils;

public class ScannerJobDaoImpl implements ScannerJobDao {

    public static final String STATUS_NEW = "NEW";

    private DataSource dataSource;

    public void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
        try (InputStream in = getClass().getResourceAsStream("scanner_job.sql");
                Connection con = dataSource.getConnection(); Statement st = con.createStatement()) {
            for (String ddl : IOUtils.toString(in, StandardCharsets.UTF_8).split(";")) {
                if (!ddl.trim().isEmpty()) {
                    st.execute(ddl);
                }
            }
        } catch (IOException | SQLException e) {
            throw new IllegalStateException("Scanner job tables not available", e);
        }
    }

    public String insert(ScannerJob job) {
        job.setId(IdFactory.newId().toString());
        job.setCreatedAt(new Date());
        job.setStatus(job.getStatus() != null ? job.getStatus() : STATUS_NEW);
        run("insert into scanner_job (id, bucket, blob_id, file_name, status, created_at) values (?, ?, ?, ?, ?, ?)",
                job.getId(), job.getBucket(), job.getBlobId(), job.getFileName(), job.getStatus(), new Timestamp(job.getCreatedAt().getTime()));
        return job.getId();
    }

    public ScannerJob find(String id) {
        try (Connection con = dataSource.getConnection();
                PreparedStatement st = con.prepareStatement("select * from scanner_job where id = ?");
                PreparedStatement pages = con.prepareStatement("select xml_data from scanner_job_page where job_id = ? order by page")) {
            st.setString(1, id);
            ResultSet rs = st.executeQuery();
            if (!rs.next()) {
                return null;
            }
            ScannerJob job = new ScannerJob();
            job.setId(id);
            job.setBucket(rs.getString("bucket"));
            job.setBlobId(rs.getString("blob_id"));
            job.setFileName(rs.getString("file_name"));
            job.setStatus(rs.getString("status"));
            job.setCreatedAt(new Date(rs.getTimestamp("created_at").getTime()));
            pages.setString(1, id);
            ResultSet xml = pages.executeQuery();
            while (xml.next()) {
                job.getXmlData().add(xml.getString(1));
            }
            return job;
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public void update(ScannerJob job) {
        run("update scanner_job set file_name = ?, status = ? where id = ?", job.getFileName(), job.getStatus(), job.getId());
        run("delete from scanner_job_page where job_id = ?", job.getId());
        for (int i = 0; i < job.getXmlData().size(); i++) {
            run("insert into scanner_job_page (job_id, page, xml_data) values (?, ?, ?)", job.getId(), i + 1, job.getXmlData().get(i));
        }
    }

    public void delete(String id) {
        run("delete from scanner_job_page where job_id = ?", id);
        run("delete from scanner_job where id = ?", id);
    }

    private void run(String sql, Object... args) {
        try (Connection con = dataSource.getConnection(); PreparedStatement st = con.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) {
                st.setObject(i + 1, args[i]);
            }
            st.executeUpdate();
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }
}
