/*
 * Maps chip type keys to template zip names and descriptions, with one entry of each. Unknown keys
 * give null for the template name and "" for the description. getMap returns the live template
 * map, so changes a caller makes are seen by getKeilTemplateName.
 */
package convert;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class KeilProjectDefine {
	private static HashMap<String, String> templateMap = new LinkedHashMap<>();
	private static HashMap<String, String> descriptionMap = new LinkedHashMap<>();
	static{
		templateMap.put("CH32V103", "CH32V103.zip");
		descriptionMap.put("CH32V103", "CH32V103 chip description");
		
	}
	public static String getKeilTemplateName(String projectType){
		if(templateMap==null||templateMap.isEmpty()){
			return null;
		}
		if(templateMap.containsKey(projectType)){
			// The containsKey check means the null default is used only for keys absent from the
			// map.
			return templateMap.getOrDefault(projectType, null);
		}
		return null;
	}
	public static String getChipDescrption(String projectType){
		if(descriptionMap==null||descriptionMap.isEmpty()){
			return "";
		}
		if(descriptionMap.containsKey(projectType)){
			return descriptionMap.getOrDefault(projectType, "");
		}
		return "";
	}
	public static HashMap<String, String> getMap(){
		return templateMap;
	}
	
}
