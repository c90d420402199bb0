/*
 * Reads and rewrites single key=value entries in INI-style text files. Text after a ';' is treated
 * as a comment, section names are matched as regular expressions and keys are matched ignoring
 * case. Both methods scan the file line by line and track whether the current line lies in the
 * requested section. An IOException is rethrown unchecked through sneakyThrow.
 */
package com.ralvivan.function.pontest;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IniFileUtil
{
	/**
	 * 读取INI文件文件项
	 * @param iniFile INI文件
	 * @param section 节点
	 * @param key 配置项
	 * @param defVal 默认值
	 * @return 配置项的值。若未找到，则返回默认值。
	 */
	public static String readIniValue(String iniFile, String section, String key, String defVal)
	{
		// Returned when the file ends without the key appearing in the section.
		String val = defVal;

		BufferedReader reader = null;
		try
		{
			reader = new BufferedReader(new FileReader(iniFile));
			
			boolean hasSectionTag = false;	//标记已找到制定section的标志

			String line;
			while ((line = reader.readLine()) != null)
			{
				// 去掉注释，并去掉行首空格,
				// 如: 原串 IpAddr= 203.0.113.99     ;/*ip地址  */    
				// +++++++++++ 串操作后: IpAddr= 203.0.113.99
				String lineStr = line.trim().split("[;]")[0];		
				
				// 判断 是否是“node”行
				Pattern p = Pattern.compile("\\[\\s*.*\\s*\\]");
				Matcher mSection = p.matcher(lineStr);
				// Any bracketed line starts a section; only the requested one enables the search,
				// and if it appears again later it enables the search again.
				if(mSection.matches())
				{
					// 判断 此“node”项是否是目标项
					p = Pattern.compile("\\[\\s*" + section + "\\s*\\]");	//	[node]	[ node ]
					// section is inserted unquoted, so characters such as '.' or '(' act as regex
					// syntax.
					mSection = p.matcher(lineStr);
					if(mSection.matches())
					{
						hasSectionTag = true;
					}
					else
					{
						hasSectionTag = false;
						continue;
					}
				}
					
				// 在目标section中查找配置项
				if(hasSectionTag == true)		
				{
					String tmpValue = lineStr.trim();
					// First match wins: "key" or "key=" yields one part and returns "", "key=v"
					// returns v trimmed, and "url=a=b" keeps all after the first '=', giving
					// "a=b".
					String [] vals = tmpValue.split("=");
					if(vals.length == 1)
					{
						if(vals[0].trim().equalsIgnoreCase(key))
							return "";
					}
					else if (vals.length == 2)
					{
						if(vals[0].trim().equalsIgnoreCase(key))
							return vals[1].trim();
					}
					else if (vals.length > 2)
					{
						if(vals[0].trim().equalsIgnoreCase(key))
							return tmpValue.substring(tmpValue.indexOf("=") + 1).trim();
					}
				}
			}
		}
		catch (IOException e)
		{
			throw sneakyThrow(e);
		}
		finally
		{
			if (reader != null)
			{
				try
				{reader.close();}
				catch (IOException e)
				{throw sneakyThrow(e);}
			}
		}
		return val;
	}

	/**
	 * 向配置文件中写入配置项
	 * @param iniFile INI文件
	 * @param section 节点
	 * @param key 配置项
	 * @param val 要写入的值
	 * @return 找到配置项并写入则返回true，否则返回false
	 */
	public static boolean writeIniValue(String iniFile, String section, String key, String val)
	{
		BufferedReader reader = null;
		try
		{
			reader = new BufferedReader(new FileReader(iniFile));		//读取INI文件
			
			boolean hasSectionTag = false;								//标记已找到制定section的标志
			// Lines before the match are stored trimmed, the matched line is rebuilt, and later
			// lines are copied unchanged; each line ends in \r\n.
			String tempStr = "";
			while (true)
			{
				String lineText = reader.readLine();
				// A missing key or section leaves the file untouched and adds no entry.
				if (lineText == null)									//读到文件末尾，返回false
					return false;
				
				String bkText = lineText.trim();						//备份行读取到的配置项
				int len  = bkText.split(";").length;					// 提取备注信息
				// Only text between the first and second ';' survives as the comment.
				String freeText = len > 1?";" + bkText.split(";")[1]:"";
				
				String lineStr = bkText.split("[;]")[0];				// 去掉注释，并去掉头尾空格,   如:原串:IpAddr= 203.0.113.99    ; /*ip 地址*/  ==> IpAddr= 203.0.113.99
				// 判断是否是Section
				// [node]
				Pattern p = Pattern.compile("\\[\\s*.*\\s*\\]");
				Matcher m = p.matcher(lineStr);
				if(m.matches())
				{
					// 判断是否是指定的Section 
					p = Pattern.compile("\\[\\s*" + section + "\\s*\\]");
					m = p.matcher(lineStr);
					if(m.matches())
					{
						hasSectionTag = true;
					}
					else
						hasSectionTag = false;
				}
				
				if(hasSectionTag == true)								// 处理指定Section
				{
					String tmpStr = lineStr;
					String profName = tmpStr.trim().split("=")[0].trim();
					
					if(profName.equalsIgnoreCase(key))
					{
						// Example: "  Port = 80 ; web" with val 8080 becomes "Port=8080 ; web",
						// keeping the key's spelling from the file.
						tmpStr = profName + "=" + val + " " + freeText;
						tempStr += tmpStr +"\r\n";
						while( true )
						{
							tmpStr = reader.readLine();
							if(tmpStr == null)
								break;
							else
								tempStr += tmpStr +"\r\n";
						}
						reader.close();
						
						// With append false the file is truncated and replaced by tempStr.
						BufferedWriter writer = new BufferedWriter(new FileWriter(iniFile, false));
						writer.write(tempStr);
						writer.flush();
						writer.close();
						return true;
					}
				}
				tempStr += bkText + "\r\n";
			}
		}
		catch (IOException e)
		{
			throw sneakyThrow(e);
		}
		finally
		{
			if (reader != null)
			{
				try
				{reader.close();}
				catch (IOException e)
				{throw sneakyThrow(e);}
			}
		}
	
	}

	// 不声明 throws 而重新抛出受检异常
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		// At the call sites T is inferred as RuntimeException and the cast is erased, so the
		// checked exception passes through unchanged; writing throw sneakyThrow(e) lets the
		// compiler see the path end.
		throw (T) thrown;
	}
}
