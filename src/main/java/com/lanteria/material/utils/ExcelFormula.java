package com.lanteria.material.utils;

import org.apache.poi.ss.util.CellReference;

/**
 * A formula over a range of columns, written for one row or for a range of rows.
 */
public class ExcelFormula {

	/** The sum function. */
	public static final String SUM = "SUM";

	/** The function. */
	private String function;

	/** The start column. */
	private int startColumn;

	/** The end column. */
	private int endColumn;

	private ExcelFormula(String function) {
		this.function = function;
	}

	/**
	 * New formula.
	 *
	 * @param function the function, e.g. SUM
	 * @return the excel formula
	 */
	public static ExcelFormula newFormula(String function) {
		return new ExcelFormula(function);
	}

	public void setStartColumn(int column) {
		this.startColumn = column;
	}

	public void setEndColumn(int column) {
		this.endColumn = column;
	}

	/**
	 * Gets the formula over the columns of one row, e.g. SUM(A3:C3). The row is counted from 0.
	 *
	 * @param row the row
	 * @return the formula string
	 */
	public String getFormulaString(int row) {
		return getFormulaString(row, row);
	}

	/**
	 * Gets the formula over the columns from startRow to endRow, e.g. SUM(D3:D7). Rows are
	 * counted from 0.
	 *
	 * @param startRow the start row
	 * @param endRow the end row
	 * @return the formula string
	 */
	public String getFormulaString(int startRow, int endRow) {
		return function + "(" + CellReference.convertNumToColString(startColumn) + (startRow + 1) + ":"
				+ CellReference.convertNumToColString(endColumn) + (endRow + 1) + ")";
	}

}
