package com.lanteria.material.utils;

import com.lanteria.material.constants.MaterialColor;

import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * A cell style of a workbook, changed with Material colours.
 */
public class ExcelStyle {

	/** The workbook. */
	private XSSFWorkbook workbook;

	/** The cell style. */
	private CellStyle cellStyle;

	/**
	 * Instantiates a new excel style on a new cell style of the workbook.
	 *
	 * @param workbook the workbook
	 */
	public ExcelStyle(XSSFWorkbook workbook) {
		this(workbook, workbook.createCellStyle());
	}

	/**
	 * Instantiates a new excel style on the given cell style.
	 *
	 * @param workbook the workbook
	 * @param cellStyle the cell style
	 */
	public ExcelStyle(XSSFWorkbook workbook, CellStyle cellStyle) {
		this.workbook = workbook;
		this.cellStyle = cellStyle;
	}

	public CellStyle getCellStyle() {
		return cellStyle;
	}

	public void setHorizontalAlignment(HorizontalAlignment alignment) {
		cellStyle.setAlignment(alignment);
	}

	/**
	 * Fills the cell solid with the colour's standard shade.
	 *
	 * @param color the color
	 */
	public void setBackgroundColor(MaterialColor color) {
		((XSSFCellStyle) cellStyle).setFillForegroundColor(ExcelFile.getColorStandard(color));
		cellStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
	}

	/**
	 * Gives the style a new font in the colour's standard shade.
	 *
	 * @param color the color
	 */
	public void setFontColor(MaterialColor color) {
		XSSFFont font = workbook.createFont();
		font.setColor(ExcelFile.getColorStandard(color));
		cellStyle.setFont(font);
	}

}
