package com.beltavia.taxcloud.dto;

public class DataModelSubmissionDto {
}
