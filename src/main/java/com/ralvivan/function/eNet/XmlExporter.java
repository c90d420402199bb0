/*
 * Turns a list of key/value rows into a JDOM document and writes it to a file.
 */
package com.ralvivan.function.eNet;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class XmlExporter {

    /**
     * Writes UTF-8 with four-space indentation to path + file joined without a separator, creating
     * the path's directories if missing; returns 0, or -1 on any exception.
     */
    public static long saveXml(Document mdoc, String path, String file){
        long rvalue = 0;
        try{
            Format format = Format.getCompactFormat();//空格方式实现缩进和添加新行
            format.setEncoding("UTF-8");
            format.setIndent("    ");



            //创建XMLOutputter对象
            XMLOutputter outp = new XMLOutputter(format);//拥有生成XML文件的方法,并制定了格式化的参数
            //判断目录是否存在
            File fPath = new File(path);
            if (!fPath.exists()) {
                fPath.mkdirs();
            }
            FileOutputStream fos = new FileOutputStream(path + file);
            //格式化XML内容并输出到文件中
            //将文档写入生到指定的文件中
            outp.output(mdoc, fos);
            fos.close();
        }catch (Exception e){
            e.printStackTrace();
            rvalue = -1;
        }
        return rvalue;
    }

    /**
     * 组装XMLDOC文档
     */
    public static Document buildXml(ArrayList<LinkedHashMap<String, Object>> list){
        // Root "list" holds one "pcInfo" per row, with id counting from 1. Each entry becomes a
        // child element named by its key, with the value's toString as its text, in the map's
        // order. Keys must be valid XML element names and values non-null.
        Element products = new Element("list");//创建根节点
        Document mdoc = new Document(products);
        for (int i = 0; i < list.size(); i++) {
            Element product = new Element("pcInfo");//创建节点
            product.setAttribute("id", (i+1)+"");
            Map<String, Object> map = list.get(i);
            for(Map.Entry<String, Object> entry:map.entrySet()){
                String key = entry.getKey();
                Object value = entry.getValue();
                Element subProduct = new Element(key);
                subProduct.setText(value.toString());
                product.addContent(subProduct);
            }
            products.addContent(product);
        }

        return mdoc;
    }
}
