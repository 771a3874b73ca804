package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import cn.m15.connectme.MyApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Move the position of icon
 * 
 */
public class MoveIconHandler extends ActionBase {

	@Override
	public HttpResponse handle(Context context, ActionRequest request, Map files) {
		Map<String, Object> resultMap = new HashMap<String, Object>();

		boolean isMoved = false;
		String error = null;

		SharedPreferences pf = context.getSharedPreferences("GoWeb", Context.MODE_PRIVATE);
		String iconsStr = pf.getString("icons", null);
		List<Object> iconsList;
		if (iconsStr == null) {
			JsonArray array = JsonUtil.parseArray(JsonUtil.toJson(IconsHandler
					.defaultIcons(context)));
			iconsList = new ArrayList<Object>(array);
		} else {
			JsonArray array = JsonUtil.parseArray(iconsStr);
			iconsList = new ArrayList<Object>(array);
		}

		Map<String, String> params = request.getParams();
		if (params != null) {
			String name = params.get("name");
			String key = params.get("key");
			String targetIndex = params.get("target_index");
			String toIndex = params.get("to_index");
			String toPos = params.get("to_pos");

			if (targetIndex != null && toIndex != null) {
				if (!targetIndex.equals(toIndex)) {
					try {
						boolean isCreate = false;
						if (name != null && key != null) {
							isCreate = true;
						}
						int targetI = Integer.parseInt(targetIndex);
						int toI = Integer.parseInt(toIndex);
						Map<String, Object> targetMap = null;
						Map<String, Object> toMap = null;
						int sIndex = 0;
						for (int i = iconsList.size() - 1; i >= 0; i--) {
							@SuppressWarnings("unchecked")
							Map<String, Object> iconMap = JsonUtil.fromJson(
									(JsonObject) iconsList.get(i), Map.class);
							int index = (Integer) iconMap.get("index");
							if (index == targetI) {
								iconsList.remove(i);
								targetMap = iconMap;
								if (toMap != null && isCreate) {
									sIndex--;
								}
							} else if (index == toI) {
								toMap = iconMap;
								sIndex = i;
								if (isCreate) {
									iconsList.remove(i);
								}
							} else {
								Object subObj = iconMap.get("sub_icons");
								if (subObj != null) {
									List<Object> subIconList = new ArrayList<Object>(JsonUtil.fromJson((JsonArray) subObj, List.class));
									for (int j = subIconList.size() - 1; j >= 0; j--) {
										@SuppressWarnings("unchecked")
										Map<String, Object> subMap = JsonUtil
												.fromJson((JsonObject) subIconList
														.get(j), Map.class);
										int subIndex = (Integer) subMap
												.get("index");
										if (subIndex == targetI) {
											targetMap = subMap;
											subIconList.remove(j);
											iconMap.put("sub_icons", subIconList);
										}
									}
								}
							}
						}

						if (targetMap != null && toMap != null) {
							int iconType = (Integer) toMap.get("icon_type");
							if (iconType == 0) {
								// put targetMap to toMap's sub_icons list
								Object subObj = toMap.get("sub_icons");
								if (subObj == null) {// no sub_icons now
									List<Object> subIconList = new ArrayList<Object>();
									if (toPos != null) {
										int toP = Integer.parseInt(toPos);
										subIconList.add(toP, targetMap);
									} else {
										subIconList.add(targetMap);
									}
									toMap.put("sub_icons", subIconList);
									isMoved = true;
								} else {
									List<Object> subIconList = new ArrayList<Object>(JsonUtil.fromJson((JsonArray) subObj, List.class));
									if (toPos != null) {
										int toP = Integer.parseInt(toPos);
										subIconList.add(toP, targetMap);
									} else {
										subIconList.add(targetMap);
									}
									toMap.put("sub_icons", subIconList);
									isMoved = true;
								}
							} else {
								if (isCreate) {
									Map<String, Object> dirMap = new HashMap<String, Object>();
									dirMap.put("icon_type", 0);
									dirMap.put("name", name);
									dirMap.put("key", key);
									dirMap.put("index", MyApplication.getInstance().nextIconIndex());
									List<Object> subIconList = new ArrayList<Object>();
									if (toPos != null) {
										int toP = Integer.parseInt(toPos);
										if (toP == 0) {
											subIconList.add(targetMap);
											subIconList.add(toMap);
											dirMap.put("sub_icons", subIconList);
											iconsList.add(sIndex, dirMap);
											isMoved = true;
										} else if (toP == 1) {
											subIconList.add(toMap);
											subIconList.add(targetMap);
											dirMap.put("sub_icons", subIconList);
											iconsList.add(sIndex, dirMap);
											isMoved = true;
										}
									} else {
										subIconList.add(toMap);
										subIconList.add(targetMap);
										dirMap.put("sub_icons", subIconList);
										iconsList.add(sIndex, dirMap);
										isMoved = true;
									}
								} else {
									error = "params_missing";
								}
							}
						} else {
							error = "move_icon_failed";
						}
					} catch (Exception e) {
						error = "move_icon_failed";
					}
				} else {
					error = "move_icon_failed";
				}
			} else {
				if (targetIndex != null) {// means to move out sub
					try {
						int targetI = Integer.parseInt(targetIndex);
						for (int i = iconsList.size() - 1; i >= 0; i--) {
							@SuppressWarnings("unchecked")
							Map<String, Object> iconMap = JsonUtil.fromJson(
									(JsonObject) iconsList.get(i), Map.class);
							int index = (Integer) iconMap.get("index");
							if (index == targetI) {
								iconsList.remove(i);
								if (toPos != null) {
									int toP = Integer.parseInt(toPos);
									iconsList.add(toP, iconMap);
								} else {
									iconsList.add(iconMap);
								}
								isMoved = true;
								break;
							} else {
								Object subObj = iconMap.get("sub_icons");
								if (subObj != null) {
									List<Object> subIconList = new ArrayList<Object>(
											JsonUtil.fromJson((JsonArray) subObj,
													List.class));
									for (int j = subIconList.size() - 1; j >= 0; j--) {
										@SuppressWarnings("unchecked")
										Map<String, Object> subMap = JsonUtil
												.fromJson((JsonObject) subIconList
														.get(j), Map.class);
										int subIndex = (Integer) subMap
												.get("index");
										if (subIndex == targetI) {
											
											subIconList.remove(j);
											if (toPos != null) {
												int toP = Integer
														.parseInt(toPos);
												iconsList.add(toP, subMap);
											} else {
												iconsList.add(subMap);
											}
											isMoved = true;
											break;
										}
									}
									
									if (isMoved) {
										iconMap.put("sub_icons", subIconList);
										break;
									}
								}
							}
						}
					} catch (Exception e) {
						error = "move_icon_failed";
					}
				} else {
					error = "params_missing";
				}
			}
		}

		if (isMoved) {
			String iconsStr2 = JsonUtil.toJson(iconsList);
			pf.edit().putString("icons", iconsStr2).commit();
			resultMap.put("code", 0);
			resultMap.put("icon", iconsList);
		} else {
			resultMap.put("code", 1);
			resultMap.put("msg", Messages.get(error));
		}

		String body = JsonUtil.toJson(resultMap);
		return jsonResponse(body);
	}

}
