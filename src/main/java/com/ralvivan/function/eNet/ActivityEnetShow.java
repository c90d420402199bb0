/*
 * Shows a previously saved host list. It parses the XML file named by the "file" extra into one
 * map per pcInfo element, keyed by child element name. It binds these maps to the same row layout
 * and keys the scan screen uses, and shows the host count.
 */
package com.ralvivan.function.eNet;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.ralvivan.watermelon.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ActivityEnetShow extends ListActivity {

	private SimpleAdapter hostAdapter;
	private TextView countText;
	private int hostCount;

	/**
	 * A missing or unparsable file is printed and yields an empty list, so the screen then reports
	 * zero hosts.
	 */
	public ArrayList<LinkedHashMap<String, Object>> parseHostsFile(String fileName) {

		File file = new File(fileName);

		ArrayList<LinkedHashMap<String, Object>> mArrayList = new ArrayList<LinkedHashMap<String, Object>>();
		try {
			InputStream inputStream = new FileInputStream(file);
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(inputStream);

			Element root = doc.getDocumentElement();

			NodeList mList_pcInfo = root.getElementsByTagName("pcInfo");
			for (int i = 0; i < mList_pcInfo.getLength(); i++) {
				NodeList pcInfoList = mList_pcInfo.item(i).getChildNodes();
				int mEnetListCount = pcInfoList.getLength();

				LinkedHashMap<String, Object> mConfig = new LinkedHashMap<String, Object>();
				mConfig.clear();
				for (int j = 0; j < mEnetListCount; j++) {
					Node mNode = pcInfoList.item(j);

					// Children with no child nodes, such as whitespace text between elements or
					// empty elements, are skipped. For the rest, only the first child's value is
					// kept.
					if (false == mNode.hasChildNodes()) {
						continue;
					}
					String mKey = mNode.getFirstChild().getNodeValue();
					String mElement = mNode.getNodeName();

					if ("ItemImage".equals(mElement)) {
						// Whatever the file stores for ItemImage, the row gets the current
						// drawable id as a string.
						mKey = String.valueOf(R.drawable.enet_enum);
					}
					mConfig.put(mElement, mKey);
				}
				mArrayList.add(mConfig);
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return mArrayList;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent mIntent = getIntent();
		Bundle mBundle = mIntent.getExtras();
		String file = mBundle.getString("file");
		ArrayList<LinkedHashMap<String, Object>> mList = new ArrayList<LinkedHashMap<String, Object>>();

		mList = parseHostsFile(file);
		hostCount = mList.size();
		// Writes the count to standard output. The screen's count comes from the formatted string
		// below.
		System.out.println("共" + hostCount + "台计算机");
		hostAdapter = new SimpleAdapter(this, mList, R.layout.list_enet_item, new String[] { "ItemImage", "listIp", "listPcName", "listMac" },
				new int[] { R.id.listImage, R.id.listIp, R.id.listPcName, R.id.listMac });
		setListAdapter(hostAdapter);
		setContentView(R.layout.enetshow);

		countText = (TextView) this.findViewById(R.id.listSerchNumber);
		String txt_formator = getString(R.string.idThereAreNcomputers_FORMATOR);
		String result = String.format(txt_formator, hostCount);
		countText.setText(result);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
