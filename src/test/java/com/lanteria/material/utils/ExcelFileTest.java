/*
 * Writes xlsx files through ExcelFile into a JUnit temporary folder, reopens them with POI and
 * checks cell text, styles, comments, formulas and row positions. Another case reads a written
 * file back through a subclass that turns each row into an object, and the last cases cover a
 * missing folder and a column with no data. Cell positions in the assertions are 0-based, while
 * formula text uses 1-based row numbers, so row index 4 appears as "5".
 */
package com.lanteria.material.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ExcelFileTest {

	/**
	 * The workbook is read fully from the stream, so only its first sheet is returned and the
	 * stream is closed.
	 */
	static Sheet open(File file) throws IOException {
		try (FileInputStream in = new FileInputStream(file)) {
			return new XSSFWorkbook(in).getSheetAt(0);
		}
	}

	static Cell cell(Sheet sheet, int row, int column) {
		// Throws if the row does not exist; checks for a missing row call getRow directly.
		return sheet.getRow(row).getCell(column);
	}

	static String fill(Cell cell) {
		// ARGB hex is alpha "FF" followed by the web code, e.g. "FF2196F3" for MaterialColor BLUE.
		return ((XSSFCellStyle) cell.getCellStyle()).getFillForegroundXSSFColor().getARGBHex();
	}

	@Test
	void writesAStyledTableWithTotalsAndFormulas(@TempDir Path dir) throws Exception {
		File file = dir.resolve("ventas.xlsx").toFile();
		ExcelFile<Object> excel = new ExcelFile<>(file.getPath(), "Ventas");
		excel.setTableVerticalOffset(3);
		excel.writeText(1, "Informe");
		excel.writeText(2, "Borrador");
		excel.writeCurrentDate(3);
		excel.addColumn("Producto", null, Arrays.asList("Pan", "Leche", "Queso"));
		// The name "red" is expected to give the header the RED fill, and true asks for a totals
		// row under this column.
		excel.addColumn("Enero", "red", Arrays.asList(10, 2.5, 4), true);
		excel.addColumn("Febrero", null, Arrays.asList(1, 2, 3));
		ExcelFormula sum = ExcelFormula.newFormula(ExcelFormula.SUM);
		sum.setStartColumn(1);
		// The header text comes before ":::::" and the cell comment after it. With start column 1
		// the row formula is expected to span B to C.
		excel.addFormulaColumn("Total:::::Sum of the row", sum, Arrays.asList("Pan", "Leche", "Queso"), null);
		excel.setColumnWidth(0, 5000);
		// Removes row index 2 ("Borrador"), so the date moves from index 3 to 2 and the header
		// from 4 to 3.
		excel.removeRow(2);
		excel.save();

		Sheet sheet = open(file);
		Cell title = cell(sheet, 0, 0);
		assertEquals("Ventas", title.getStringCellValue());
		XSSFCellStyle titleStyle = (XSSFCellStyle) title.getCellStyle();
		assertTrue(titleStyle.getFont().getBold());
		assertEquals(18, titleStyle.getFont().getFontHeightInPoints());
		assertEquals("FF2196F3", titleStyle.getFont().getXSSFColor().getARGBHex());
		assertEquals("Informe", cell(sheet, 1, 0).getStringCellValue());
		// The "Borrador" row is gone: the date and the table moved up by one.
		String today = LocalDate.now().format(DateTimeFormatter.ofPattern("d 'de' MMMM 'de' yyyy", new Locale("es")));
		assertTrue(cell(sheet, 2, 0).getStringCellValue().contains(today));
		assertEquals(5000, sheet.getColumnWidth(0));

		// Offset 3 puts the header on row 4, then up one by the removal.
		assertEquals("Producto", cell(sheet, 3, 0).getStringCellValue());
		assertEquals("FF2196F3", fill(cell(sheet, 3, 0)));
		assertEquals("Enero", cell(sheet, 3, 1).getStringCellValue());
		assertEquals("FFF44336", fill(cell(sheet, 3, 1)));
		Cell total = cell(sheet, 3, 3);
		assertEquals("Total", total.getStringCellValue());
		assertEquals("Sum of the row", total.getCellComment().getString().getString());

		assertEquals("Queso", cell(sheet, 6, 0).getStringCellValue());
		assertEquals(2.5, cell(sheet, 5, 1).getNumericCellValue());
		// Data rows sit at indices 4 to 6, so the formula for index 4 reads row 5.
		assertEquals("SUM(B5:C5)", cell(sheet, 4, 3).getCellFormula());
		assertEquals("SUM(B7:C7)", cell(sheet, 6, 3).getCellFormula());
		// The totals row is index 7, directly below the data; it sums B5:B7 and only Enero has
		// one, so column 0 has no cell and no row 8 exists.
		Cell sumTotal = cell(sheet, 7, 1);
		assertEquals("SUM(B5:B7)", sumTotal.getCellFormula());
		assertEquals("FF3F51B5", fill(sumTotal));
		assertNull(sheet.getRow(7).getCell(0));
		assertNull(sheet.getRow(8));
	}

	@Test
	void addRowWritesTypedValuesBelowTheTable(@TempDir Path dir) throws Exception {
		File file = dir.resolve("hoja.xlsx").toFile();
		// Without an offset the header is at index 1 and data at indices 2 to 4, so the totals row
		// is index 5 (SUM(A3:A5)) and addRow writes at index 6.
		ExcelFile<Object> excel = new ExcelFile<>(file, "Hoja");
		excel.addColumn("Cantidad", null, Arrays.asList(1, 2, 3), true);
		// Each value keeps its type: 7 becomes numeric 7.0, true stays boolean, the date is
		// written as its ISO text, and null becomes an empty string cell.
		excel.addRow(Arrays.asList("Fin", 7, 2.5, true, LocalDate.of(2024, 1, 2), null));
		excel.save();

		Sheet sheet = open(file);
		assertEquals("SUM(A3:A5)", cell(sheet, 5, 0).getCellFormula());
		assertEquals("Fin", cell(sheet, 6, 0).getStringCellValue());
		assertEquals(7.0, cell(sheet, 6, 1).getNumericCellValue());
		assertEquals(2.5, cell(sheet, 6, 2).getNumericCellValue());
		assertTrue(cell(sheet, 6, 3).getBooleanCellValue());
		assertEquals("2024-01-02", cell(sheet, 6, 4).getStringCellValue());
		assertEquals(CellType.STRING, cell(sheet, 6, 5).getCellTypeEnum());
		assertEquals("", cell(sheet, 6, 5).getStringCellValue());
	}

	@Test
	void removingTheLastRowLeavesTheRowsAbove(@TempDir Path dir) throws Exception {
		File file = dir.resolve("notas.xlsx").toFile();
		ExcelFile<Object> excel = new ExcelFile<>(file, "Notas");
		excel.addColumn("Nota", null, Arrays.asList("a", "b", "c"));
		// The header is index 1 and "a", "b", "c" are indices 2 to 4, so this removes "c" and the
		// last row number drops to 3.
		excel.removeRow(4);
		excel.save();

		Sheet sheet = open(file);
		assertEquals("Nota", cell(sheet, 1, 0).getStringCellValue());
		assertEquals("b", cell(sheet, 3, 0).getStringCellValue());
		assertEquals(3, sheet.getLastRowNum());
		assertNull(sheet.getRow(4));
	}

	@Test
	void readsRowsIntoObjectsLeavingOutNullsAndMissingFiles(@TempDir Path dir) throws Exception {
		File file = dir.resolve("datos.xlsx").toFile();
		// Created without a sheet name; addSheet adds the sheet before any column is written.
		ExcelFile<Object> writer = new ExcelFile<>(file);
		writer.addSheet();
		writer.addColumn("Nombre", null, Arrays.asList("Ana", "Luis", "Eva"));
		writer.addColumn("Edad", null, Arrays.asList(30, 41, 25.5));
		writer.save();

		List<Map<String, Object>> seen = new ArrayList<>();
		// Records each row's map and drops any row whose getItemData returns null, here the one
		// for "Luis".
		class Reader extends ExcelFile<String> {
			Reader(File file) {
				super(file);
			}

			Reader(String path) {
				super(path);
			}

			@Override
			public String getItemData(Map<String, Object> data) {
				seen.add(data);
				return data.get("Nombre").equals("Luis") ? null : data.get("Nombre") + " " + data.get("Edad");
			}
		}
		// Numbers come back as doubles, so 30 becomes "30.0".
		assertEquals(List.of("Ana 30.0", "Eva 25.5"), new Reader(file).readDataFile());
		assertEquals(3, seen.size());
		// Each map is keyed by the header texts.
		assertEquals(Map.of("Nombre", "Luis", "Edad", 41.0), seen.get(1));
		assertEquals(List.of("Ana 30.0", "Eva 25.5"), new Reader(file.getPath()).readDataFile());

		// A missing file yields null instead of an exception, for both the File and the String
		// constructor.
		assertNull(new ExcelFile<String>(dir.resolve("none.xlsx").toFile()).readDataFile());
		assertNull(new ExcelFile<String>(dir.resolve("none.xlsx").toString()).readDataFile());
	}

	@Test
	void saveIntoAMissingFolderThrows(@TempDir Path dir) {
		ExcelFile<Object> excel = new ExcelFile<>(dir.resolve("none/hoja.xlsx").toString(), "Hoja");
		// The parent folder does not exist, so the I/O failure surfaces unchecked.
		assertThrows(UncheckedIOException.class, excel::save);
	}

	@Test
	void addColumnsWritesTheHeaderOfAColumnWithNoData() {
		ExcelFile<Object> excel = new ExcelFile<>("hoja.xlsx", "Hoja");
		HashMap<String, Collection> data = new HashMap<>();
		data.put("A", List.of(1));
		// "B" has no entry in the data map and its colour is null, so Arrays.asList is used to
		// allow the null element. Only B's header is expected to be written, at index 1 beside A's
		// value 1 at index 2.
		excel.addColumns(new ArrayList<>(List.of("A", "B")), data, new ArrayList<>(Arrays.asList("red", null)));
		assertEquals(1.0, excel.getCell(2, 0).getNumericCellValue());
		assertEquals("B", excel.getCell(1, 1).getStringCellValue());
	}

}
