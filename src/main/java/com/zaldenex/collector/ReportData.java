package com.zaldenex.collector;

import com.zaldenex.ReportField;
import com.zaldenex.util.JSONReportBuilder;

import java.util.EnumMap;

import org.json.JSONObject;

/**
 * Report fields keyed by ReportField; EnumMap keeps them in the enum's declaration order.
 */
public final class ReportData extends EnumMap<ReportField, String>{
	private static final long serialVersionUID = 4112578634029874840L;

	public ReportData() {
		super(ReportField.class);
	}
 
	/**
	 * Returns null for a field that was never put.
	 */
	public String getProperty(final ReportField key) {
		return super.get(key);
	}

	/**
	 * Get a JSON representation of the report.
	 * 
	 * @return A JSON representation of the report.
	 * @throws JSONReportBuilder.JSONReportException
	 */
	public JSONObject toJSON() throws JSONReportBuilder.JSONReportException {
		return JSONReportBuilder.buildJSONReport(this);
	}
}
