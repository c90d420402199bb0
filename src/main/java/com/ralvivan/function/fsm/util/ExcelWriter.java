/*
 * Writes text cells into an .xls workbook on disk with the jxl library. createWorkbook must run
 * first: it creates a workbook with five sheets and stores basePath and fileName. Every write
 * method reopens that file, copies it into a writable workbook, adds Label cells (column, row,
 * text), then writes and closes it, so each call saves at once. The static file and workbook
 * fields are reused by every call, and any exception is printed and not rethrown.
 */
package com.ralvivan.function.fsm.util;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

public class ExcelWriter {
    /**
     * Set again on every call from basePath and fileName; with no createWorkbook call first, the
     * concatenation gives "nullnull", opening fails and the exception is only printed.
     */
    static File file = null;
    /**
     * Holds the writable copy opened by the most recent call.
     */
    static WritableWorkbook workbook = null;

    /**
     * Writes one text cell at column x and the given row of the given sheet index.
     */
    public static void writeText(int sheet, int x, int row, String text) {
        try {
            file = new File(basePath + fileName);
            Workbook wb_init = null;
            wb_init = Workbook.getWorkbook(file);
            workbook = Workbook.createWorkbook(file, wb_init);
            WritableSheet sheetone = workbook.getSheet(sheet);

            String tempx2 = text;
            sheetone.addCell(new Label(x, row, tempx2));
            workbook.write();
            workbook.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the strings down one column, one row each, starting at (startx, starty).
     */
    public static void writeColumn(int sheet, int startx, int starty, ArrayList<String> data) {

        try {
            file = new File(basePath + fileName);
            Workbook wb_init = null;
            wb_init = Workbook.getWorkbook(file);
            workbook = Workbook.createWorkbook(file, wb_init);
            WritableSheet sheetone = workbook.getSheet(sheet);

            int x = startx;
            int y = starty;
            for (int i = 0; i < data.size(); i++) {
                String tempx2 = data.get(i);
                sheetone.addCell(new Label(x, y++, tempx2));
            }
            workbook.write();
            workbook.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * different selects the layout: 10 writes channel type, frequency and level, 50 writes
     * frequency/level pairs, 40 writes TV and radio values with a pass mark, and any other value
     * adds no cells but the file is still rewritten.
     */
    public static void writeRecords(int sheet, int x, int row, ArrayList<Map<String, Object>> data, int different, int scheme) {

        try {
            file = new File(basePath + fileName);
            Workbook wb_init = null;
            wb_init = Workbook.getWorkbook(file);
            workbook = Workbook.createWorkbook(file, wb_init);
            WritableSheet sheetone = workbook.getSheet(sheet);

            switch (different) {
                case 10:
                    // channel type, frequency and (optionally) level per row
                    for (int i = 0; i < data.size(); i++) {
                        int channelType = (Integer) data.get(i).get("channeltype");
                        double fre = (Double) data.get(i).get("fre");
                        // "level" is cast to Double even when bit 0x0001 is clear, so every record
                        // must carry a Double level.
                        double level = (Double) data.get(i).get("level");
                        sheetone.addCell(new Label(1, row, "" + channelType));
                        sheetone.addCell(new Label(2, row, "" + fre));
                        if ((scheme & 0x0001) != 0) {
                            sheetone.addCell(new Label(3, row, "" + level));
                        }
                        row++;
                        x = 1;
                    }

                    // Writes last level minus first level one row below the last record at column
                    // 4; for example, levels 3.0 then 7.5 give 4.5. The method needs at least one
                    // record here, and with no records x keeps its argument.
                    if ((scheme & 0x0002) != 0) {
                        //衰耗计算
                        Double sumDB1 = (Double) (data.get(0)).get("level");
                        Double sumDB2 = (Double) (data.get(data.size() - 1)).get("level");
                        String sumDBStr = new Double(sumDB2 - sumDB1).toString();

                        sheetone.addCell(new Label(x + 3, row, "" + sumDBStr));
                    }

                    break;

                case 50:
                    for (int i = 0; i < data.size(); i++) {
                        // The row is advanced after the frequency cell, so the level uses row - 1
                        // and lands on the same row.
                        sheetone.addCell(new Label(x, row++, "" + data.get(i).get("fre")));
                        sheetone.addCell(new Label(x + 1, row - 1, "" + data.get(i).get("level")));
                    }
                    break;

                case 40:
                    for (int i = 0; i < data.size(); i++) {
                        double temp1 = (Double) data.get(i).get("TVfre");
                        double temp2 = (Double) data.get(i).get("TVlevel");
                        double temp3 = (Double) data.get(i).get("RAlevel");
                        double temp4 = (Double) data.get(i).get("Tv2Ra");
                        double temp5 = (Double) data.get(i).get("downlinpincha");
                        double temp6 = (Double) data.get(i).get("uplinpincha");

                        sheetone.addCell(new Label(1, row, "" + temp1));//1
                        sheetone.addCell(new Label(2, row, "" + temp2));//2
                        sheetone.addCell(new Label(3, row, "" + temp3));//3
                        sheetone.addCell(new Label(4, row, "" + temp4));//4
                        // Column 5 takes uplinpincha (temp6) and column 6 takes downlinpincha
                        // (temp5), the reverse of the order they are read in.
                        sheetone.addCell(new Label(5, row, "" + temp6));//5
                        sheetone.addCell(new Label(6, row, "" + temp5));//6

                        // mark the row as failing when any value is outside its threshold
                        if ((temp2 > AppConfig.maxImage) || (temp2 < AppConfig.minImage) || (temp4 > AppConfig.maxVa) || (temp4 < AppConfig.minVa)
                                || (temp6 > AppConfig.maxPingtandu) || (temp5 > AppConfig.maxLinPinCha)) {
                            sheetone.addCell(new Label(7, row++, "×"));    //7
                        } else {
                            sheetone.addCell(new Label(7, row++, "√"));    //7
                        }
                        AppConfig.lastIndex = 1;
                    }
                    break;
            }
            workbook.write();
            workbook.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Set only by createWorkbook and read by every write method to rebuild the file path.
     */
    static String fileName = null, basePath = null;

    /**
     * Creates the file and sheets 0 to 4, so the sheet argument of the write methods should fall
     * in that range.
     */
    public static void createWorkbook(int x, String path, String name) {

        try {

            File mpath = new File(path);

            if (!mpath.exists()) {

                // mkdir creates only the last directory level, so the parent of path must already
                // exist.
                mpath.mkdir();

            }
            // path is joined to the name directly, so it must end with a separator.
            file = new File(path + name + ".xls");
            workbook = Workbook.createWorkbook(file);
            basePath = path;
            fileName = name + ".xls";
            workbook.createSheet("first", 0);
            workbook.createSheet("second", 1);
            workbook.createSheet("third", 2);
            workbook.createSheet("fourth", 3);
            workbook.createSheet("fifth", 4);
            workbook.write();
            workbook.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the strings across one row, one column each, starting at (startx, starty).
     */
    public static void writeRow(int sheet, int startx, int starty, ArrayList<String> data) {

        try {
            file = new File(basePath + fileName);
            workbook = Workbook.createWorkbook(file, Workbook.getWorkbook(file));
            WritableSheet sheetone = workbook.getSheet(sheet);

            int x = startx;
            int y = starty;
            for (int i = 0; i < data.size(); i++) {
                String tempx2 = data.get(i);
                sheetone.addCell(new Label(x++, y, tempx2));
            }
            workbook.write();
            workbook.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
