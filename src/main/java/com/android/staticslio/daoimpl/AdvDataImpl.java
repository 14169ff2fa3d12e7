/*
 * Stores statistics beans through the inherited data-access methods and prepares them for sending.
 * Rows returned by findAll each get a "||"-separated record string, and its layout depends on the
 * function id of the index bean. mergeDataToDB folds rows in a main state into rows with the same
 * key values in a sub state. It matches keys with getPrimaryValue, copies column values through
 * inflateBean and setValue, which sums counters, and then deletes the main row. When stringKey1
 * text is appended, getLimitLengthString keeps it near 8192 characters, first dropping trailing
 * JSON objects through getLimitJson.
 */
package com.android.staticslio.daoimpl;

import android.content.Context;
import android.text.TextUtils;

import com.android.staticslio.annotation.Column;
import com.android.staticslio.annotation.ID;
import com.android.staticslio.beans.BaseBean;
import com.android.staticslio.beans.MainNewsBean;
import com.android.staticslio.beans.OperationPointBean;
import com.android.staticslio.beans.StatisticBean;
import com.android.staticslio.beans.StayTimeBean;
import com.android.staticslio.beans.StreamBean;
import com.android.staticslio.beans.StreamStayTimeBean;
import com.android.staticslio.dao.AdvDaoSupport;
import com.calsatra.android.stat.StatConstants;
import com.calsatra.android.device.DeviceUtil;
import com.calsatra.android.device.StatsUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Works only with bean fields that carry the Column annotation. Fields that also carry ID are
 * treated as key columns: they are overwritten when merged and compared when rows are matched.
 */
public class AdvDataImpl extends AdvDaoSupport<BaseBean> {
    private static final String TAG = "AdvDataImpl";

    /**
     * Length cap, in characters, for merged stringKey1 text: 8 * 1024 = 8192.
     */
    private static final int STRING_MAX_LENGTH = 8*1024;

    public AdvDataImpl(Context context) {
        super(context);
    }

    /**
     * Builds the record for a statistic bean. Each of these fields is followed by "||": function
     * id, device key, main and sub channel ids, version code, the id after removeHighBits, four
     * key strings, ten int keys, two long keys, two string keys, channel info, SDK version and
     * Android version. The output of buildStatsParams comes last, with no separator after it. A
     * null getter result appears as the text "null".
     */
    public static StringBuffer generateDataOfStatisticBean(Context context, StatisticBean statisticBean) {
        String devKey = DeviceUtil.getDeviceKey(context);
        String mainChId = StatsUtil.getAppInfoValue(context, "MainChId");
        String subChId = StatsUtil.getAppInfoValue(context, "SubChId");
        String ver = StatsUtil.getAppInfoValue(context, "VersionCode");
        String channelId = StatsUtil.getChannelInfo(context);
        String libVer = StatsUtil.getSdkVersion();
        String androidVer = StatsUtil.getAndroidVersion();

        statisticBean.getmFunId();

        StringBuffer mData = new StringBuffer();

        try {
            mData = mData.append(statisticBean.getmFunId() + "||");
            mData = mData.append(devKey + "||");
            mData = mData.append(mainChId + "||");
            mData = mData.append(subChId + "||");
            mData = mData.append(ver + "||");
            mData = mData.append(StatsUtil.removeHighBits(statisticBean.getId()) + "||");
            mData = mData.append(statisticBean.getPriKey1() + "||");
            mData = mData.append(statisticBean.getPriKey2() + "||");
            mData = mData.append(statisticBean.getPriKey3() + "||");
            mData = mData.append(statisticBean.getPriKey4() + "||");
            mData = mData.append(statisticBean.getIntKey0() + "||");
            mData = mData.append(statisticBean.getIntKey1() + "||");
            mData = mData.append(statisticBean.getIntKey2() + "||");
            mData = mData.append(statisticBean.getIntKey3() + "||");
            mData = mData.append(statisticBean.getIntKey4() + "||");
            mData = mData.append(statisticBean.getIntKey5() + "||");
            mData = mData.append(statisticBean.getIntKey6() + "||");
            mData = mData.append(statisticBean.getIntKey7() + "||");
            mData = mData.append(statisticBean.getIntKey8() + "||");
            mData = mData.append(statisticBean.getIntKey9() + "||");

            mData = mData.append(statisticBean.getLongKey1() + "||");
            mData = mData.append(statisticBean.getLongKey2() + "||");

            mData = mData.append(statisticBean.getStringKey1() + "||");
            mData = mData.append(statisticBean.getStringKey2() + "||");

            mData = mData.append(channelId + "||");
            mData = mData.append(libVer + "||");
            mData = mData.append(androidVer + "||");
            mData = mData.append(StatsUtil.buildStatsParams(context));
        } catch (Exception e) {
            // An Exception stops the appending, so the returned buffer holds only the fields
            // written before it.
            e.printStackTrace();
        } catch (Error e) {
            // An Error also removes the bean from storage through a new instance, yet the partial
            // buffer is still returned.
            e.printStackTrace();
            new AdvDataImpl(context).delete(statisticBean);
        }

        return mData;
    }

    /**
     * Shortens comma-joined JSON objects, such as {..},{..}, by dropping objects from the end
     * until the removed length covers the excess over 8192. Text without braces comes back
     * unchanged. Text that doesn't parse as an array of objects, or that would have to drop every
     * object but the first, comes back only trimmed and stripped of spaces.
     */
    private String getLimitJson(String result) {
        if (TextUtils.isEmpty(result)) {
            return result;
        }
        if (result.contains("{") && result.contains("}")) {
            result = result.trim();
            // Every space is removed, including any inside string values. The returned text can
            // therefore be shorter than the input even when no object is dropped.
            result = result.replace(" ", "");
            JSONArray jsonArray = null;

            try {
                // Wrapping in brackets lets the comma-joined objects parse as one array. On a
                // parse failure jsonArray stays null and the stripped text is returned.
                String str = "[" + result + "]";
                jsonArray = new JSONArray(str);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            String newResult;

            if (jsonArray != null) {
                try {
                    int maxLength = STRING_MAX_LENGTH;
                    // Always positive here, since the only caller passes text longer than the cap.
                    // Example: 9000 characters gives 808 to remove.
                    int needDelLength = result.length() - maxLength;
                    int delLength = 0;
                    int delJsonObjectIndex = 0;

                    // Walks from the last object backwards, and delJsonObjectIndex ends as the
                    // first index to drop. Example: with 300-character objects and 808 to remove,
                    // the sums are 301, 602 and 903, so the last three objects go. Lengths are
                    // measured on each object's re-serialized form.
                    for (int i = jsonArray.length() - 1 ; i >= 0 ; i--) {
                        // This also covers an array holding a single object.
                        if (i == 0) {
                            //only the first object would remain, so the data is left unchanged
                            return result;
                        }
                        JSONObject jsonObject;
                        try {
                            jsonObject = jsonArray.getJSONObject(i);
                        } catch (JSONException e) {
                            //Error in json format, data error does not need to be handled
                            return result;
                        }
                        String temp = jsonObject.toString();
                        delLength += (temp.length() + 1); //contain ","

                        if (delLength >= needDelLength) {
                            delJsonObjectIndex = i;
                            break;
                        }
                    }

                    JSONArray destArray = new JSONArray();

                    // Objects before the cut index are copied in order. The outer brackets of the
                    // array's text are then stripped, so the result is again comma-joined objects.
                    for (int i = 0; i < delJsonObjectIndex; i++) {
                        JSONObject jsonObject;
                        try {
                            jsonObject = jsonArray.getJSONObject(i);
                        } catch (JSONException e) {
                            //Error in json format, data error does not need to be handled
                            return result;
                        }
                        destArray.put(jsonObject);
                    }
                    newResult = destArray.toString();
                    newResult = newResult.substring(1);
                    newResult = newResult.substring(0, newResult.length() - 1);
                    result = newResult;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Cuts text over 8192 characters in stages: first by whole JSON objects, then by dropping
     * everything after the last comma, and finally by a hard cut at 8192 moved back to the last
     * comma inside it. Text that is empty or already within the cap is returned as is.
     */
    private String getLimitLengthString(String arrayData) {
        int maxLength = STRING_MAX_LENGTH;

        if (!TextUtils.isEmpty(arrayData) && arrayData.length() > maxLength) {
            arrayData = getLimitJson(arrayData);
            if (arrayData.length() <= maxLength) {
                return arrayData;
            }

            try {
                // With no comma there is no element boundary, so the text is cut at exactly 8192
                // characters.
                if (!arrayData.contains(",")) {
                    return arrayData.substring(0, maxLength);
                }

                // Dropping only the last comma-separated element is tried first, since it keeps
                // the most data. Example: 8200 characters whose last comma sits at index 8150
                // leave 8150 characters.
                int lastdouHao = arrayData.lastIndexOf(",");
                String temp = arrayData.substring(0, lastdouHao);

                if (temp.length() <= maxLength) {
                    return temp;
                }

                // Otherwise the first 8192 characters are taken and trimmed back to their last
                // comma, so no element is left cut in half. If that prefix has no comma, the hard
                // cut is kept.
                temp = arrayData.substring(0, maxLength);
                if (temp.contains(",")) {
                    lastdouHao = temp.lastIndexOf(",");
                    return temp.substring(0, lastdouHao);
                }

                return temp;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return arrayData;
    }

    /**
     * Writes newValue into the field of the given column: counters are added up,
     * stringKey1 is appended, lastTime and longKey2 are replaced, mState is left alone.
     * @return BaseBean the same instance
     */
    private BaseBean setValue(BaseBean object, String colName, Object newValue) {
        // Only fields declared directly on the bean's runtime class are searched. A column
        // inherited from a superclass is never matched, and the bean then comes back unchanged.
        Class clazz = object.getClass();
        Field[] fields = clazz.getDeclaredFields();

        try {
            boolean isHasPrimary = false;
            String beforeValue = null;
            Field needUpdateField = null;
            ID priColumn = null;
            for (Field field : fields) {
                field.setAccessible(true);

                Column c = field.getAnnotation(com.android.staticslio.annotation.Column.class);
                String columnName = null;
                if (c != null) {
                    columnName = String.valueOf(c.value());
                }
                // Fields without Column, or with a different column name, are passed over. A null
                // colName matches nothing.
                if (null == colName || null == columnName || !columnName.equals(colName)) {
                    continue;
                }
                //obtain the original or sum value
                beforeValue = field.get(object) == null ? null : String.valueOf(field.get(object));

                // mState is never written here; mergeDataToDB sets the state on the bean itself.
                if (columnName.equalsIgnoreCase("mState")) {
                    continue;
                }

                if (columnName.equalsIgnoreCase("lastTime")) {
                    Long result = Long.valueOf(newValue.toString());
                    field.set(object, result);
                    continue;
                }

                // When the old text is empty the new value is stored as is. Otherwise the two are
                // joined by a comma and capped at 8192 characters, so "a" then "b" gives "a,b".
                if (columnName.equalsIgnoreCase("stringKey1")) {
                    String resultString = newValue.toString();
                    if (!TextUtils.isEmpty(beforeValue)) {
                        resultString = beforeValue + "," + resultString;
                        resultString = getLimitLengthString(resultString);
                    }

                    field.set(object, resultString);
                    continue;
                }

                if (columnName.equalsIgnoreCase("longKey2")) {
                    Long result = Long.valueOf(newValue.toString());
                    field.set(object, result);
                    continue;
                }

                //begin to execute the update logic
                needUpdateField = field;
                // Any other matching column leaves the loop. Whether it carries ID decides below
                // between replacing and adding.
                priColumn = field.getAnnotation(ID.class);
                isHasPrimary = true;
                break;
            }

            // Either no field matched, or the match was one of the columns already handled inside
            // the loop.
            if (!isHasPrimary) {
                return object;
            }
            // For non-key columns, int and long values add to the stored value; for example, a
            // count of 3 merged with 2 becomes 5. Booleans are replaced, and any other type is
            // replaced by the new value's text.
            if (priColumn == null) {
                if (needUpdateField.getType() == int.class) {
                    int result = Integer.parseInt(beforeValue) + Integer.valueOf(newValue.toString());
                    needUpdateField.set(object, result);
                } else if (needUpdateField.getType() == long.class) {
                    long result = Long.parseLong(beforeValue) + Long.valueOf(newValue.toString());
                    needUpdateField.set(object, result);
                } else if (needUpdateField.getType() == boolean.class) {
                    needUpdateField.set(object, Boolean.parseBoolean(newValue.toString()));
                } else {
                    needUpdateField.set(object, newValue.toString());
                }
            } else {
                // Key columns are overwritten rather than summed, so merging two beans with equal
                // keys leaves the key values as they are.
                if (needUpdateField.getType() == int.class) {
                    int result = Integer.valueOf(newValue.toString());
                    needUpdateField.set(object, result);
                } else if (needUpdateField.getType() == long.class) {
                    long result = Long.valueOf(newValue.toString());
                    needUpdateField.set(object, result);
                } else if (needUpdateField.getType() == boolean.class) {
                    boolean result = Boolean.parseBoolean(newValue.toString());
                    needUpdateField.set(object, result);
                } else {
                    needUpdateField.set(object, newValue.toString());
                }
            }
        } catch (Exception e) {
            // A failure, such as a number that doesn't parse, is printed and leaves the field as
            // it was. The bean is still returned.
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Follows the bean chain through getmNext, stamping each bean with state before passing it to
     * delete. Returns the sum of the counts delete reports, or 0 for a null start.
     */
    public int deleteDataState(BaseBean baseBean, int state) {
        int result = 0;
        while (baseBean != null) {
            baseBean.setmState(state);
            result += delete(baseBean);
            baseBean = baseBean.getmNext();
        }
        return result;
    }

    /**
     * get Primary value, leaving out the column named deleteColName
     * @return List<String>
     */
    public List<String> getPrimaryValue(BaseBean baseBean, String deleteColName) {
        // Only fields declared on the runtime class with both ID and Column count. Values are kept
        // as text, so a null field gives "null". The list follows the order getDeclaredFields
        // reports, which lets mergeDataToDB compare two beans of one class position by position.
        Class clazz = baseBean.getClass();
        Field[] fields = clazz.getDeclaredFields();
        List<String> resultList = new ArrayList<>();
        for (Field field : fields) {
            field.setAccessible(true);
            ID priColumn = field.getAnnotation(ID.class);
            Column c = field.getAnnotation(Column.class);
            if ((priColumn == null) || (c == null)) {
                continue;
            }

            try {
                // The column comparison ignores case. A null deleteColName excludes nothing.
                if (!c.value().equalsIgnoreCase(deleteColName)) {
                    resultList.add(String.valueOf(field.get(baseBean)));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return resultList;
    }

    /**
     * Copies the column values of subBaseBean into mainBaseBean.
     * @return BaseBean mainBaseBean
     */
    public BaseBean inflateBean(BaseBean mainBaseBean, BaseBean subBaseBean) {
        // Fields are read from subBaseBean's class and written by column name through setValue, so
        // mainBaseBean gets the same summing and appending rules. Values that isValidValue rejects
        // are skipped, and the main value stays untouched.
        Class clazz = subBaseBean.getClass();
        Field[] fields = clazz.getDeclaredFields();

        try {
            for (Field field: fields) {
                field.setAccessible(true);
                Column c = field.getAnnotation(com.android.staticslio.annotation.Column.class);
                if (c == null) {
                    continue;
                }

                String columnName = String.valueOf(c.value());

                Object member = field.get(subBaseBean);
                String value = String.valueOf(member);

                Class<?> fieldType = field.getType();

                if (!StatsUtil.isValidValue(value, fieldType)) {
                    continue;
                }

                // Each value is parsed back to its field's type, so setValue receives a number or
                // boolean rather than text.
                if (fieldType == int.class) {
                    mainBaseBean = setValue(mainBaseBean, columnName, Integer.parseInt(value));
                } else if (fieldType == long.class) {
                    mainBaseBean = setValue(mainBaseBean, columnName, Long.parseLong(value));
                } else if (fieldType == boolean.class) {
                    mainBaseBean = setValue(mainBaseBean, columnName, Boolean.parseBoolean(value));
                } else {
                    mainBaseBean = setValue(mainBaseBean, columnName, value);
                }
            }
        } catch (Exception e) {
            // A parse failure ends the loop here, so the columns after it are not copied.
            e.printStackTrace();
        }

        return mainBaseBean;
    }

    /**
     * Loads the rows carrying baseBean's key values, once in mainState and once in subState.
     * Returns true only when at least one main row was merged into a matching sub row and then
     * deleted. Every other path returns false, including the state-only update.
     */
    public boolean mergeDataToDB(BaseBean baseBean, int mainState, int subState) {
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("mState", mainState + "");
        List<BaseBean> list0 = findByPrimary(baseBean, null, paramMap);
        paramMap.clear();
        paramMap.put("mState", subState + "");
        List<BaseBean> list1 = findByPrimary(baseBean, null, paramMap);

        if ( (list0 == null || list0.size() == 0) && (list1 == null || list1.size() == 0) ) {
            //neither mainstate nor substate data can be found
            return false;
        }

        // Rows in the sub state alone give nothing to merge from.
        if (list0 == null || list0.size() == 0) {
            return false;
        }

        if (list1 == null || list1.size() == 0) {
            //no substate data: only the state of the mainstate rows is updated
            for (BaseBean baseBean1 : list0) {
                List<String> primaryValue = getPrimaryValue(baseBean1, "mState");
                if (primaryValue == null || primaryValue.size() == 0) {
                    return false;
                }
                baseBean1.setmState(subState); //change the mstate property to substate
                // The bean carries subState while updataDBState is given mainState. updateState
                // therefore receives mainState as the current state and subState as the previous
                // one.
                int result = updataDBState(baseBean1, mainState);
                StatsUtil.logPair(TAG, "mergeDataToDB   updataDBState  count=" + result);
            }
            // This branch reports false even after the updates.
            return false;
        }

        boolean result = false;

        outterfor:
        for (BaseBean oriBaseBean0 : list0) {
            // Key values leave out mState, because the two lists differ in state by construction.
            List<String> primaryValue0 = getPrimaryValue(oriBaseBean0, "mState");

            if (primaryValue0 == null || primaryValue0.size() == 0) {
                return result;
            }

            for (BaseBean oriBaseBean1 : list1) {
                List<String> primaryValue1 = getPrimaryValue(oriBaseBean1, "mState");

                if (primaryValue1 == null || primaryValue1.size() == 0) {
                    return result;
                }

                //both beans must have the same number of primary key values
                if (primaryValue0.size() != primaryValue1.size()) {
                    return result;
                }

                boolean isEqualPrimaryKey = true;
                // Values are compared by position, ignoring case. A single mismatch marks the pair
                // unequal.
                for (int ii = 0; ii < primaryValue1.size(); ii++) {
                    if (!primaryValue0.get(ii).equalsIgnoreCase(primaryValue1.get(ii))) {
                        isEqualPrimaryKey = false;
                    }
                }

                if (isEqualPrimaryKey) {
                    // The main bean takes the sub state, and the sub bean's values are folded in
                    // (for example, counts 3 and 2 give 5) before update. The old state is then
                    // restored, so delete receives the bean in its main state.
                    int oldMState = oriBaseBean0.getmState();
                    oriBaseBean0.setmState(oriBaseBean1.getmState()); //setting mState to substate

                    BaseBean temp = inflateBean(oriBaseBean0, oriBaseBean1);
                    update(temp);
                    oriBaseBean0.setmState(oldMState);
                    int count1 = delete(oriBaseBean0);

                    // A delete count of 0 stops the merge and returns the result reached so far.
                    // Otherwise the next main row is taken, so each main row merges into at most
                    // one sub row.
                    if (count1 == 0) {
                        return result;
                    } else {
                        result = true;
                        continue outterfor;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Sets the bean's state to currentState only for the updateState call, passing the former
     * state as the third argument. The state is then restored, so the caller's bean keeps it.
     * Returns the count updateState reports.
     */
    public int updataDBState(BaseBean baseBeans, int currentState) {
        int priviousState = baseBeans.getmState();
        baseBeans.setmState(currentState);
        int result = updateState(baseBeans, currentState, priviousState);
        baseBeans.setmState(priviousState);
        return result;
    }

    /**
     * Gives each row from the inherited query its record text in mData, chosen by the index bean's
     * function id. Returns null when nothing is found, and an empty list when the id matches none
     * of the handled cases. Beans are changed in place, and the same instances are returned.
     */
    @Override
    public List<BaseBean> findAll(BaseBean indexBean) {
        List<BaseBean> liBean = super.findAll(indexBean);
        if (liBean == null || liBean.size() == 0) {
            return null;
        }
        List<BaseBean> liAllBean = new ArrayList<BaseBean>();

        // Device and app values are read once and shared by every record in the result.
        String devKey = DeviceUtil.getDeviceKey(mContext);
        String mainChId = StatsUtil.getAppInfoValue(mContext, "MainChId");
        String subChId = StatsUtil.getAppInfoValue(mContext, "SubChId");
        String ver = StatsUtil.getAppInfoValue(mContext, "VersionCode");
        StatsUtil.getChannelInfo(mContext);
        StatsUtil.getSdkVersion();
        StatsUtil.getAndroidVersion();

        int funId = indexBean.getmFunId();
        // Each case casts the rows to its own bean type, so the rows must be of the type tied to
        // that id. Every record starts with funId, device key, the two channel ids and the
        // version, then adds the bean's own fields, with no separator at the end.
        switch (funId) {
            // Example: an operation point with type 5, count 2 and lastTime 1000 ends in
            // "5||2||1000".
            case 3000:
                for (BaseBean bean : liBean) {
                    OperationPointBean operationPointBean = (OperationPointBean) bean;
                    StringBuffer mData = new StringBuffer();
                    mData = mData.append(operationPointBean.getmFunId() + "||");
                    mData = mData.append(devKey + "||");
                    mData = mData.append(mainChId + "||");
                    mData = mData.append(subChId + "||");
                    mData = mData.append(ver + "||");
                    mData = mData.append(operationPointBean.getType() + "||");
                    mData = mData.append(operationPointBean.getCount() + "||");
                    mData = mData.append(operationPointBean.getLastTime());
                    operationPointBean.setmData(mData.toString());
                    liAllBean.add(operationPointBean);
                }
                break;
            case 3001:
                for (BaseBean bean : liBean) {
                    StayTimeBean stayTimeBean = (StayTimeBean) bean;
                    StringBuffer mData = new StringBuffer();
                    mData = mData.append(stayTimeBean.getmFunId() + "||");
                    mData = mData.append(devKey + "||");
                    mData = mData.append(mainChId + "||");
                    mData = mData.append(subChId + "||");
                    mData = mData.append(ver + "||");
                    mData = mData.append(stayTimeBean.getType() + "||");
                    mData = mData.append(stayTimeBean.getStayTime() + "||");
                    mData = mData.append(stayTimeBean.getLastTime());

                    stayTimeBean.setmData(mData.toString());
                    liAllBean.add(stayTimeBean);
                }
                break;
            case 4000:
                for (BaseBean bean : liBean) {
                    MainNewsBean mainNewsBean = (MainNewsBean) bean;
                    StringBuffer mData = new StringBuffer();
                    mData = mData.append(mainNewsBean.getmFunId() + "||");
                    mData = mData.append(devKey + "||");
                    mData = mData.append(mainChId + "||");
                    mData = mData.append(subChId + "||");
                    mData = mData.append(ver + "||");
                    mData = mData.append(mainNewsBean.getActionType() + "||");
                    mData = mData.append(mainNewsBean.getPosition() + "||");
                    mData = mData.append(mainNewsBean.getNewsCount() + "||");
                    mData = mData.append(mainNewsBean.getLastTime());
                    mainNewsBean.setmData(mData.toString());
                    liAllBean.add(mainNewsBean);
                }
                break;
            case 4001:
                for (BaseBean bean : liBean) {
                    StreamBean streamBean = (StreamBean) bean;
                    StringBuffer mData = new StringBuffer();
                    mData = mData.append(streamBean.getmFunId() + "||");
                    mData = mData.append(devKey + "||");
                    mData = mData.append(mainChId + "||");
                    mData = mData.append(subChId + "||");
                    mData = mData.append(ver + "||");
                    mData = mData.append(streamBean.getActionType() + "||");
                    mData = mData.append(streamBean.getChannelId() + "||");
                    mData = mData.append(streamBean.getStreamCount() + "||");
                    mData = mData.append(streamBean.getLastTime());
                    streamBean.setmData(mData.toString());
                    liAllBean.add(streamBean);
                }
                break;
            case 4002:
                for (BaseBean bean : liBean) {
                    StreamStayTimeBean stayTimeBean = (StreamStayTimeBean) bean;
                    StringBuffer mData = new StringBuffer();
                    mData = mData.append(stayTimeBean.getmFunId() + "||");
                    mData = mData.append(devKey + "||");
                    mData = mData.append(mainChId + "||");
                    mData = mData.append(subChId + "||");
                    mData = mData.append(ver + "||");
                    mData = mData.append(stayTimeBean.getChannelId() + "||");
                    mData = mData.append(stayTimeBean.getStayTime() + "||");
                    mData = mData.append(stayTimeBean.getLastTime());
                    stayTimeBean.setmData(mData.toString());
                    liAllBean.add(stayTimeBean);
                }
                break;
            default:
                break;
        }

        // Statistic rows get their longer record from generateDataOfStatisticBean instead of a
        // layout built here.
        if (funId == StatConstants.STATISTIC_FUN_ID) {
            for (BaseBean bean : liBean) {
                StatisticBean statisticBean = (StatisticBean) bean;
                StringBuffer mData = generateDataOfStatisticBean(mContext, statisticBean);
                statisticBean.setmData(mData.toString());
                liAllBean.add(statisticBean);
            }
        }

        return liAllBean;
    }
}
