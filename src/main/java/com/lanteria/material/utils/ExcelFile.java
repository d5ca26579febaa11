package com.lanteria.material.utils;

import com.lanteria.material.constants.MaterialColor;

import java.awt.Color;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.ClientAnchor;
import org.apache.poi.ss.usermodel.Comment;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.Drawing;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.RichTextString;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.utilities.Dates;

/**
 * The Class ExcelFile.
 *
 * @param <T> the generic type
 */
public class ExcelFile<T> {
	
	/** The workbook. */
	private XSSFWorkbook workbook;
	
	/**
	 * Adds the sheet.
	 *
	 * @param sheet the sheet
	 */
	public void addSheet(String sheet) {
		// The new sheet's own name is written into A1 as a title. Calling getStyleMap here builds
		// the default styles on first use, so "title" exists unless a map without it was set
		// through setStyleMap.
		XSSFSheet hoja = workbook.createSheet(sheet);
		Row row = hoja.createRow(0);
		Cell cell = row.createCell(0);
        cell.setCellValue(sheet);
        CellStyle style = getStyleMap().get("title");
		if (style != null) {
			cell.setCellStyle(style);
		}
	}
	
	/**
	 * Adds the sheet.
	 */
	public void addSheet() {
		workbook.createSheet();
	}
	
	/**
	 * Instantiates a new excel file.
	 *
	 * @param path the path
	 */
	public ExcelFile(String path) {
		this(path, null);
	}
	
	/**
	 * Instantiates a new excel file.
	 *
	 * @param file the file
	 */
	public ExcelFile(File file) {
		this(file, null);
	}
	
	/** The file. */
	private File file;
	
	/**
	 * Gets the file.
	 *
	 * @return the file
	 */
	public File getFile() {
		return file;
	}
	
	/**
	 * Gets the item data.
	 *
	 * @param data the data
	 * @return the item data
	 */
	public T getItemData(Map<String, Object> data) {
		// This base version returns null, so readDataFile collects nothing unless a subclass
		// overrides it. Returning null for a row leaves that row out.
		return null;
	}
	
	/**
	 * Read data file.
	 *
	 * @return the list
	 */
	public List<T> readDataFile() {
		try (FileInputStream excelFile = path != null ? new FileInputStream(path) : new FileInputStream(file);
				Workbook workbook = new XSSFWorkbook(excelFile)) {
			ArrayList<T> datas = new ArrayList<>();
            // Only the first sheet is read. Its first row with any cell supplies the header names.
            Sheet datatypeSheet = workbook.getSheetAt(0);
            Iterator<Row> iterator = datatypeSheet.iterator();
            int rowCounter = 0;
            ArrayList<String> headers = new ArrayList<>();
            
            while (iterator.hasNext()) {
                Row currentRow = iterator.next();
                Iterator<Cell> cellIterator = currentRow.iterator();
                Map<String, Object> data = new HashMap<>();
                
                boolean worked = false;
                
                while (cellIterator.hasNext()) {
                    Cell currentCell = cellIterator.next();
                    
                    if (rowCounter == 0) {
                    	// Header names are stored by position, and data cells look them up by
                    	// getColumnIndex. So the header row has to start at column 0 with no gaps.
                    	headers.add(currentCell.getStringCellValue());
                    } else {
                        // Only string and numeric cells are copied, and numbers arrive as Double.
                        // Boolean, formula and blank cells are left out of the map.
                        if (currentCell.getCellTypeEnum() == CellType.STRING) {
                        	data.put(headers.get(currentCell.getColumnIndex()), currentCell.getStringCellValue());
                        }
                        else if (currentCell.getCellTypeEnum() == CellType.NUMERIC) {
                        	data.put(headers.get(currentCell.getColumnIndex()), currentCell.getNumericCellValue());
                        }
                    }
                    worked = true;
                }
                
                // Row 0 is the header, so it never produces an item.
                if (rowCounter > 0) {
                	T object = getItemData(data);
                	if (object != null) {
                		datas.add(object);
                	}
                }
                
                // Rows with no cells don't advance the counter, so an empty defined row before the
                // header doesn't take the header's place.
                if (worked) {
                	rowCounter++;
                }
            }
            return datas;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} 
		// Returns null, not an empty list, when the file can't be opened or read.
		return null;
	}
	
	
	/**
	 * Instantiates a new excel file.
	 *
	 * @param file the file
	 * @param firstSheet the first sheet
	 */
	public ExcelFile(File file, String firstSheet) {
		// Only file is set here, so save writes to this File.
		this.file = file;
		this.workbook = new XSSFWorkbook();
		if (firstSheet != null) {
			addSheet(firstSheet);
		}
		
	}
	
	/** The path. */
	private String path;

	/**
	 * Instantiates a new excel file.
	 *
	 * @param path the path
	 * @param firstSheet the first sheet
	 */
	public ExcelFile(String path, String firstSheet) {
		// Only path is set here, and save checks path before file.
		this.path = path;
		this.workbook = new XSSFWorkbook();
		if (firstSheet != null) {
			addSheet(firstSheet);
		}
	}

	/** The map. */
	private ExcelStyleMap map;

	/**
	 * Sets the style map.
	 *
	 * @param map the new style map
	 */
	public void setStyleMap(ExcelStyleMap map) {
		this.map = map;
	}
	
	/**
	 * Gets the color standard.
	 *
	 * @param color the color
	 * @return the color standard
	 */
	public static XSSFColor getColorStandard(MaterialColor color) {
		return getColor(color.getStandardWebCode());
	}

	/**
	 * Gets the color smallest.
	 *
	 * @param color the color
	 * @return the color smallest
	 */
	public static XSSFColor getColorSmallest(MaterialColor color) {
		return getColor(color.getSmallestWebCode());
	}

	/**
	 * Gets the color.
	 *
	 * @param hex the hex
	 * @return the color
	 */
	public static XSSFColor getColor(String hex) {
		// The hex may be given with or without "#". The "0x" prefix makes Color.decode read it as
		// hexadecimal, e.g. "#FF0000" -> 0xFF0000 -> red 255.
		XSSFColor myColor = new XSSFColor(Color.decode("0x" + hex.replace("#", "")));
		System.err.println("GET COLOR HEX " + hex);
		return myColor;
	}

	/** The table vertical offset. */
	private IntegerProperty tableVerticalOffset;
	
	/**
	 * Table vertical offset property.
	 *
	 * @return the integer property
	 */
	public IntegerProperty tableVerticalOffsetProperty() { 
		if (tableVerticalOffset == null) {
			// The offset starts at 0. The header row is 1 + offset and data starts at 2 + offset,
			// e.g. offset 3 puts headers on row 4 and data from row 5 (zero-based).
			tableVerticalOffset = new SimpleIntegerProperty(this, "tableVerticalOffset"); 
		}
		return tableVerticalOffset; 
	}
	
	/**
	 * Sets the table vertical offset.
	 *
	 * @param val the new table vertical offset
	 */
	public void setTableVerticalOffset(int val) {
		tableVerticalOffsetProperty().set(val);
	}
	
	/**
	 * Gets the table vertical offset.
	 *
	 * @return the table vertical offset
	 */
	public int getTableVerticalOffset() {
		return tableVerticalOffsetProperty().get();
	}

	/**
	 * Gets the style map.
	 *
	 * @return the style map
	 */
	public ExcelStyleMap getStyleMap() {
		// The defaults are built once per instance, and only if no map was set before.
		if (map == null) {
			map = new ExcelStyleMap(workbook);
			CellStyle defaultTitle = map.registerNewStyle("title");
			XSSFFont font = workbook.createFont();
			font.setBold(true);
			font.setFontHeightInPoints((short) 18);
			font.setColor(getColorStandard(MaterialColor.material.BLUE));
			defaultTitle.setFont(font);
			CellStyle defaultHeader = map.registerNewStyle("header");
			((XSSFCellStyle) defaultHeader).setFillForegroundColor(getColorStandard(MaterialColor.material.BLUE));
			defaultHeader.setFillPattern(FillPatternType.SOLID_FOREGROUND);
			// This one font is shared by the header, red, orange, green and blue styles, so
			// changing it changes all five.
			XSSFFont fontHeader = workbook.createFont();
			fontHeader.setFontHeightInPoints((short) 12);
			fontHeader.setColor(getColorStandard(MaterialColor.material.WHITE));
			defaultHeader.setFont(fontHeader);
			CellStyle redHeader = map.registerNewStyle("red");
			((XSSFCellStyle) redHeader).setFillForegroundColor(getColorStandard(MaterialColor.material.RED));
			redHeader.setFillPattern(FillPatternType.SOLID_FOREGROUND);
			redHeader.setFont(fontHeader);
			CellStyle orangeHeader = map.registerNewStyle("orange");
			((XSSFCellStyle) orangeHeader).setFillForegroundColor(getColorStandard(MaterialColor.material.ORANGE));
			orangeHeader.setFillPattern(FillPatternType.SOLID_FOREGROUND);
			orangeHeader.setFont(fontHeader);
			CellStyle greenHeader = map.registerNewStyle("green");
			((XSSFCellStyle) greenHeader).setFillForegroundColor(getColorStandard(MaterialColor.material.GREEN));
			greenHeader.setFillPattern(FillPatternType.SOLID_FOREGROUND);
			greenHeader.setFont(fontHeader);
			CellStyle blueHeader = map.registerNewStyle("blue");
			((XSSFCellStyle) blueHeader).setFillForegroundColor(getColorStandard(MaterialColor.material.BLUE));
			blueHeader.setFillPattern(FillPatternType.SOLID_FOREGROUND);
			blueHeader.setFont(fontHeader);
		}
		return map;
	}
	
	/** The header cell counter. */
	private IntegerProperty headerCellCounter;
	
	/**
	 * Header cell counter property.
	 *
	 * @return the integer property
	 */
	public IntegerProperty headerCellCounterProperty() {
		if (headerCellCounter == null) {
			// Holds the next free header column. Each addHeader uses it and then increments it, so
			// columns appear left to right in call order.
			headerCellCounter = new SimpleIntegerProperty();
			headerCellCounter.set(0);
		}
		return headerCellCounter;
	}
	
	/**
	 * Sets the header cell counter.
	 *
	 * @param count the new header cell counter
	 */
	public void setHeaderCellCounter(int count) {
		headerCellCounterProperty().set(count);
	}
	
	/**
	 * Gets the header cell counter.
	 *
	 * @return the header cell counter
	 */
	public int getHeaderCellCounter() {
		return headerCellCounterProperty().get();
	}
	
	/**
	 * Adds the column.
	 *
	 * @param header the header
	 * @param headerStyle the header style
	 * @param values the values
	 */
	public void addColumn(String header, String headerStyle, Collection values) {
		addColumn(header, headerStyle, values, null, false);
	}
	
	/**
	 * Adds the column.
	 *
	 * @param header the header
	 * @param headerStyle the header style
	 * @param values the values
	 * @param sumTotal the sum total
	 */
	public void addColumn(String header, String headerStyle, Collection values, boolean sumTotal) {
		addColumn(header, headerStyle, values, null, sumTotal);
	}
	
	/**
	 * Adds the column.
	 *
	 * @param header the header
	 * @param headerStyle the header style
	 * @param values the values
	 * @param styling the styling
	 */
	public void addColumn(String header, String headerStyle, Collection values, ExcelStyle styling) {
		addColumn(header, headerStyle, values, styling, false);
	}
	
	/**
	 * Write text.
	 *
	 * @param row the row
	 * @param text the text
	 */
	public void writeText(int row, String text) {
		XSSFSheet hoja = workbook.getSheetAt(0);
    	Row fila = hoja.getRow(row);
    	if(fila == null) {
    		fila = hoja.createRow(row);
    	}
		// createCell replaces whatever cell was already in column 0 of that row.
		Cell cell = fila.createCell(0);
		cell.setCellValue(text);
	}
	
	/**
	 * Write current date.
	 *
	 * @param row the row
	 */
	public void writeCurrentDate(int row) {
		XSSFSheet hoja = workbook.getSheetAt(0);
    	Row fila = hoja.getRow(row);
    	if(fila == null) {
    		fila = hoja.createRow(row);
    	}
		Cell cell = fila.createCell(0);
		cell.setCellValue(Dates.getNowTime().getAndroidLikeFormat() + ", " + Dates.getToday().getFullSpanishDate());
	}
	
	/**
	 * Adds the formula column.
	 *
	 * @param header the header
	 * @param formula the formula
	 * @param ids the ids
	 * @param style the style
	 */
	public void addFormulaColumn(String header, ExcelFormula formula, Collection ids, ExcelStyle style) {
		// The header goes in first, so the counter already points past it and counter - 1 is this
		// column.
		addHeader(header);
		int column = getHeaderCellCounter() - 1;
        XSSFSheet hoja = workbook.getSheetAt(0);
        // One formula cell is written per element of ids, starting at the first data row.
        int rowCounter = 2 + getTableVerticalOffset();
        for (Object val : ids) {
        	Row row = hoja.getRow(rowCounter);
        	if(row == null) {
        		row = hoja.createRow(rowCounter);
        	}
        	Cell cell = row.createCell(column);
        	cell.setCellType(CellType.FORMULA);
        	// Each formula ends at the column just left of the formula column.
        	formula.setEndColumn(column - 1);
        	cell.setCellFormula(formula.getFormulaString(rowCounter));
        	if (style != null) {
        		cell.setCellStyle(style.getCellStyle());
        	}
        	rowCounter++;
        }
	}
	
	/**
	 * Adds the row.
	 *
	 * @param values the values
	 */
	public void addRow(Collection values) {
		XSSFSheet hoja = workbook.getSheetAt(0);
		Row row = hoja.createRow(hoja.getLastRowNum() + 1);
		int column = 0;
		for (Object val : values) {
			setCellValue(row.createCell(column++), val);
		}
	}
	
	/**
	 * Sets the cell value.
	 *
	 * @param cell the cell
	 * @param val the val
	 */
	private void setCellValue(Cell cell, Object val) {
		// Integer, Double and Boolean are stored as typed values, and any other object as its
		// toString text. Null becomes an empty string, so the cell still exists.
		if (val instanceof String) {
			cell.setCellValue((String) val);
		} else if (val instanceof Integer) {
    		cell.setCellValue((int) val);
    	} else if (val instanceof Double) {
    		cell.setCellValue((double) val);
    	} else if (val instanceof Boolean) {
    		cell.setCellValue((boolean) val);
    	} else if (val != null) {
    		cell.setCellValue(val.toString());
    	} else {
    		cell.setCellValue("");
    	}
	}
	
	/**
	 * Adds the column.
	 *
	 * @param header the header
	 * @param headerStyle the header style
	 * @param values the values
	 * @param styling the styling
	 * @param sumTotal the sum total
	 */
	public void addColumn(String header, String headerStyle, Collection values, ExcelStyle styling, boolean sumTotal) {
		
		// A null headerStyle falls back to the default "header" style.
		addHeader(header, headerStyle, true);
		
		int column = getHeaderCellCounter() - 1;
        XSSFSheet hoja = workbook.getSheetAt(0);
        // Data starts one row below the header row (1 + offset).
        int rowCounter = 2 + getTableVerticalOffset();
        int startRow = rowCounter;
        
        if (values != null) {
        	System.out.println("Rick");
        } else {
        	values = new ArrayList();
        }
        
		for (Object val : values) {
			Row row = hoja.getRow(rowCounter);
        	if(row == null) {
        		row = hoja.createRow(rowCounter);
        	}
			Cell cell = row.createCell(column);
			if (styling != null) {
				cell.setCellStyle(styling.getCellStyle());
			}	
			setCellValue(cell, val);
			rowCounter++;
		}
        
        // With no values, endRow is startRow - 1.
        int endRow = rowCounter - 1;
        
		// The sum cell sits directly under the last value and gets a newly created style on each
		// call.
		if (sumTotal) {
			ExcelFormula formula = ExcelFormula.newFormula(ExcelFormula.SUM);
			formula.setStartColumn(column);
			formula.setEndColumn(column);
			Row row = hoja.getRow(rowCounter);
        	if(row == null) {
        		row = hoja.createRow(rowCounter);
        	}
			Cell cell = row.createCell(column);
			cell.setCellType(CellType.FORMULA);
			cell.setCellFormula(formula.getFormulaString(startRow, endRow));
			ExcelStyle totalStyle = newExcelStyle();
			totalStyle.setHorizontalAlignment(HorizontalAlignment.CENTER);
			totalStyle.setBackgroundColor(MaterialColor.material.INDIGO);
			totalStyle.setFontColor(MaterialColor.material.WHITE);
			cell.setCellStyle(totalStyle.getCellStyle());
		} 

	}

	/**
	 * Adds the header.
	 *
	 * @param header the header
	 * @return the excel style
	 */
	public ExcelStyle addHeader(String header) {
		CellStyle original = addHeader(header, null).getCellStyle();
		return new ExcelStyle(workbook, original);
	}
	
	/**
	 * New excel style.
	 *
	 * @return the excel style
	 */
	public ExcelStyle newExcelStyle() {
		return new ExcelStyle(workbook);
	}
	
	/**
	 * New font.
	 *
	 * @return the XSSF font
	 */
	public XSSFFont newFont() {
		return workbook.createFont();
	}
	
	/**
	 * Sets the column width.
	 *
	 * @param index the index
	 * @param width the width
	 */
	public void setColumnWidth(int index, int width) {
		workbook.getSheetAt(0).setColumnWidth(index, width);
	}
	
	/**
	 * Gets the cell.
	 *
	 * @param row the row
	 * @param column the column
	 * @return the cell
	 */
	public Cell getCell(int row, int column) {
		XSSFSheet hoja = workbook.getSheetAt(0);
		// The row has to exist already.
		Cell cell = hoja.getRow(row).getCell(column);
		return cell;
	}
	
	/**
	 * Removes the row.
	 *
	 * @param row the row
	 */
	public void removeRow(int row) {
		XSSFSheet hoja = workbook.getSheetAt(0);
		hoja.removeRow(hoja.getRow(row));
		// Rows below the removed one move up by one, so no blank row is left.
		if (row < hoja.getLastRowNum()) {
			hoja.shiftRows(row+1, hoja.getLastRowNum(),-1);
		}
	}
	
	/**
	 * Adds the header.
	 *
	 * @param header the header
	 * @param headerStyle the header style
	 * @param df the df
	 * @return the excel style
	 */
	public ExcelStyle addHeader(String header, String headerStyle, boolean df) {
		// A style name is looked up in the style map; null uses the default header style.
		if (headerStyle != null) {
			ExcelStyle es = new ExcelStyle(workbook, getStyleMap().get(headerStyle));
			return addHeader(header, es);
		} else {
			return addHeader(header);
		}
	}
	
	/**
	 * Adds the header.
	 *
	 * @param header the header
	 * @param styling the styling
	 * @return the excel style
	 */
	public ExcelStyle addHeader(String header, ExcelStyle styling) {
		XSSFSheet hoja = workbook.getSheetAt(0);
        // The header row is 1 + offset, keeping row 0 for the sheet title.
        Row row = hoja.getRow(1 + getTableVerticalOffset());
        if (row == null) {
        	row = hoja.createRow(1 + getTableVerticalOffset());
        }
        Cell cell = row.createCell(getHeaderCellCounter());
        setHeaderCellCounter(getHeaderCellCounter() + 1);
        
        // A header may carry a cell comment after the ":::::" separator
        String headId = header.split(":::::")[0];
        
        String headComment = null;
        
        try {
            // Without the separator split gives one element and index 1 throws, so the comment
            // stays null. "Total:::::Sum" gives header "Total" and comment "Sum"; with
            // "a:::::b:::::c" only "b" is kept.
            headComment = header.split(":::::")[1];
        } catch (ArrayIndexOutOfBoundsException ex) {}
        
        cell.setCellValue(headId);
        
        if (headComment != null) {
        	CreationHelper factory = workbook.getCreationHelper();
            Drawing drawing = hoja.createDrawingPatriarch();
            ClientAnchor anchor = factory.createClientAnchor();
            anchor.setCol1(cell.getColumnIndex());
            // The comment box spans two columns and six rows from the header cell.
            anchor.setCol2(cell.getColumnIndex() + 2);
            anchor.setRow1(row.getRowNum());
            anchor.setRow2(row.getRowNum() + 6);
            Comment comment = drawing.createCellComment(anchor);
            RichTextString richComment = factory.createRichTextString(headComment);
            comment.setString(richComment);
            cell.setCellComment(comment);
        }
        
        if (styling != null) {
        	cell.setCellStyle(styling.getCellStyle());
        	return new ExcelStyle(workbook, cell.getCellStyle());
        } else {
        	CellStyle style = getStyleMap().get("header");
        	if (style != null) {
        		cell.setCellStyle(style);
        	} 

        	// This may wrap a null style if the style map has no "header" entry.
        	return new ExcelStyle(workbook, style);
        }
        
	}
	
	/**
	 * Adds the headers.
	 *
	 * @param headers the headers
	 */
	public void addHeaders(Collection headers) {
        for (Object o : headers) {
            addHeader((String) o);
        }
    }
	
	/**
	 * Adds the columns.
	 *
	 * @param headers the headers
	 * @param data the data
	 * @param stylesStrings the styles strings
	 */
	public void addColumns(Collection headers, HashMap<String, Collection> data, Collection stylesStrings) {
		addColumns(headers, data, stylesStrings, false);
	}
	
	/**
	 * Adds the columns.
	 *
	 * @param headers the headers
	 * @param data the data
	 * @param stylesStrings the styles strings
	 * @param sumTotal the sum total
	 */
	public void addColumns(Collection headers, HashMap<String, Collection> data, Collection stylesStrings, boolean sumTotal) {
		for (int i = 0; i < headers.size(); i++) {
			// headers and stylesStrings are cast to ArrayList and read by the same index, so they
			// need equal length. The data is keyed by the header without its comment, while the
			// full header is passed on so the comment is kept.
			Object header = ((ArrayList) headers).get(i);
			Object headerStyle = ((ArrayList) stylesStrings).get(i);
			String headId = ((String) header).split(":::::")[0];
			addColumn((String)header, (String) headerStyle, data.get(headId), sumTotal);
		}
	}
	
	/**
	 * Save.
	 */
	public void save() {
		try {
			// path wins over file. If neither is set, nothing is written.
			if (path != null) {
				try (FileOutputStream outputStream = new FileOutputStream(path)) {
					workbook.write(outputStream);
				}
				// The workbook is closed after writing.
				workbook.close();
			} else if (file != null) {
				try (FileOutputStream outputStream = new FileOutputStream(file)) {
					workbook.write(outputStream);
				}
				workbook.close();
			}
		} catch (FileNotFoundException e) {
			throw new UncheckedIOException(e);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
	
}
