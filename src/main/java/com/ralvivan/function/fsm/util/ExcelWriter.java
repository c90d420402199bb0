package com.ralvivan.function.fsm.util;

import e.e0.m;
import e.e0.z;
import e.y;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

public class ExcelWriter {
    /**
     * Shared by every static method, and each write call reassigns both.
     */
    static File file = null;
    static z workbook = null;

    /**
     * createWorkbook must run first, because it sets basePath and fileName.
     */
    public static void writeText(int sheet, int x, int row, String text) {
        try {
            file = new File(basePath + fileName);
            y wb_init = null;
            wb_init = y.b(file);
            workbook = y.a(file, wb_init);
            e.e0.y sheetone = workbook.f(sheet);

            String tempx2 = text;
            sheetone.a(new m(x, row, tempx2));
            workbook.g();
            workbook.b();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void writeColumn(int sheet, int startx, int starty, ArrayList<String> data) {

        try {
            file = new File(basePath + fileName);
            y wb_init = null;
            wb_init = y.b(file);
            workbook = y.a(file, wb_init);
            e.e0.y sheetone = workbook.f(sheet);

            int x = startx;
            // This int y hides the class y for the rest of the block. x stays fixed while y
            // advances by one per element.
            int y = starty;
            for (int i = 0; i < data.size(); i++) {
                String tempx2 = data.get(i);
                sheetone.a(new m(x, y++, tempx2));
            }
            workbook.g();
            workbook.b();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void writeRecords(int sheet, int x, int row, ArrayList<Map<String, Object>> data, int different, int scheme) {

        try {
            file = new File(basePath + fileName);
            y wb_init = null;
            wb_init = y.b(file);
            workbook = y.a(file, wb_init);
            e.e0.y sheetone = workbook.f(sheet);

            String tempx3 = "list.size()=" + data.size();
            // Values of different other than 10, 50 and 40 write nothing.
            switch (different) {
                case 10:
                    // channel type, frequency and (optionally) level per row
                    for (int i = 0; i < data.size(); i++) {
                        // Map values must be boxed Integer or Double. A wrong type throws
                        // ClassCastException, which skips the two calls after the switch.
                        int channelType = (Integer) data.get(i).get("channeltype");
                        double fre = (Double) data.get(i).get("fre");
                        double level = (Double) data.get(i).get("level");
                        sheetone.a(new m(1, row, "" + channelType));
                        sheetone.a(new m(2, row, "" + fre));
                        if ((scheme & 0x0001) != 0) {
                            sheetone.a(new m(3, row++, "" + level));
                        }
                        x = 1;
                    }

                    // Last level minus first, e.g. -10.5 then -4.0 gives "6.5". Empty data throws
                    // on get(0).
                    if ((scheme & 0x0002) != 0) {
                        //衰耗计算
                        Double sumDB1 = (Double) (data.get(0)).get("level");
                        Double sumDB2 = (Double) (data.get(data.size() - 1)).get("level");
                        String sumDBStr = new Double(sumDB2 - sumDB1).toString();

                        // x was reset to 1 in the loop, so this is column 4 whenever data is
                        // non-empty.
                        sheetone.a(new m(x + 3, row, "" + sumDBStr));
                    }

                    break;

                case 50:
                    for (int i = 0; i < data.size(); i++) {
                        sheetone.a(new m(x, row++, "" + data.get(i).get("fre")));
                        // row was already advanced, so row - 1 puts level beside its fre.
                        sheetone.a(new m(x + 1, row - 1, "" + data.get(i).get("level")));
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

                        sheetone.a(new m(1, row, "" + temp1));//1
                        sheetone.a(new m(2, row, "" + temp2));//2
                        sheetone.a(new m(3, row, "" + temp3));//3
                        sheetone.a(new m(4, row, "" + temp4));//4
                        // Column 5 holds uplinpincha and column 6 holds downlinpincha, the reverse
                        // of the order they are read.
                        sheetone.a(new m(5, row, "" + temp6));//5
                        sheetone.a(new m(6, row, "" + temp5));//6

                        // mark the row as failing when any value is outside its threshold
                        if ((temp2 > AppConfig.maxImage) || (temp2 < AppConfig.minImage) || (temp4 > AppConfig.maxVa) || (temp4 < AppConfig.minVa)
                                || (temp6 > AppConfig.maxPingtandu) || (temp5 > AppConfig.maxLinPinCha)) {
                            // × when TVlevel is outside [U0, V0], Tv2Ra is outside [W0, X0],
                            // uplinpincha exceeds B0, or downlinpincha exceeds E0. TVfre and
                            // RAlevel are not checked.
                            sheetone.a(new m(7, row++, "×"));    //7
                        } else {
                            sheetone.a(new m(7, row++, "√"));    //7
                        }
                        AppConfig.lastIndex = 1;
                    }
                    break;
            }
            workbook.g();
            workbook.b();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    static String fileName = null, basePath = null;

    public static void createWorkbook(int x, String path, String name) {

        try {

            File mpath = new File(path);

            // File.mkdir creates only the last directory level, so the parent directories must
            // already exist.
            if (!mpath.exists()) {

                mpath.mkdir();

            }
            // path is joined without a separator, so it must end with one: "/sdcard/fsm/" + "run1"
            // gives "/sdcard/fsm/run1.xls".
            file = new File(path + name + ".xls");
            workbook = y.a(file);
            basePath = path;
            fileName = name + ".xls";
            // Five sheets are created at indexes 0–4, so the sheet arguments elsewhere should fall
            // in that range.
            workbook.a("first", 0);
            workbook.a("second", 1);
            workbook.a("third", 2);
            workbook.a("fourth", 3);
            workbook.a("fifth", 4);
            workbook.g();
            workbook.b();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void writeRow(int sheet, int startx, int starty, ArrayList<String> data) {

        try {
            file = new File(basePath + fileName);
            workbook = y.a(file, y.b(file));
            e.e0.y sheetone = workbook.f(sheet);

            int x = startx;
            // This int y hides the class y below. x advances by one per element while y stays
            // fixed.
            int y = starty;
            for (int i = 0; i < data.size(); i++) {
                String tempx2 = data.get(i);
                sheetone.a(new m(x++, y, tempx2));
            }
            workbook.g();
            workbook.b();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
