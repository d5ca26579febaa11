package com.lanteria.material.utils;

import java.util.HashMap;

import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Cell styles of one workbook, kept by name.
 */
public class ExcelStyleMap {

	/** The workbook. */
	private XSSFWorkbook workbook;

	/** The styles. */
	private HashMap<String, CellStyle> styles = new HashMap<>();

	public ExcelStyleMap(XSSFWorkbook workbook) {
		this.workbook = workbook;
	}

	/**
	 * Creates a new cell style in the workbook and keeps it under name.
	 *
	 * @param name the name
	 * @return the cell style
	 */
	public CellStyle registerNewStyle(String name) {
		CellStyle style = workbook.createCellStyle();
		styles.put(name, style);
		return style;
	}

	/**
	 * Gets the style kept under name, or null.
	 *
	 * @param name the name
	 * @return the cell style
	 */
	public CellStyle get(String name) {
		return styles.get(name);
	}

}
