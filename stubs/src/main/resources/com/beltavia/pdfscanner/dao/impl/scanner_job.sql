create table if not exists scanner_job (id varchar(36) primary key, bucket varchar(255), blob_id varchar(255),
    file_name varchar(255), status varchar(32), created_at timestamp);
create table if not exists scanner_job_page (job_id varchar(36), page int, xml_data clob, primary key (job_id, page));
