/*
 * Holds the company directory in one shared instance, created on first use. setCompanyInfo
 * rebuilds it from a JSON object whose "all_dept" array gives the groups and whose "all_worker"
 * array gives the workers, pairing each group with the workers that carry its group_id. groupList
 * and workerList stay index-aligned, so workerList.get(i) holds the workers of groupList.get(i).
 */
package com.kf.companycontact.entity;

import com.galvatro.android53kf.SqlliteDB.Entities.GroupInfo;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompanyInfo {

    private static CompanyInfo companyInfo;
    private List<List<WorkerInfo>> workerList = new ArrayList<>();
    private List<GroupInfo> groupList = new ArrayList<>();

    public static CompanyInfo getCompany() {
        if (companyInfo == null) {
            companyInfo = new CompanyInfo();
        }
        return companyInfo;
    }

    /**
     * Each call (each sign-in) starts from empty lists.
     */
    public void setCompanyInfo(JSONObject companyJson) {
        workerList.clear();
        groupList.clear();
        try {
            JSONArray groupArr = companyJson.getJSONArray("all_dept");
            JSONArray allWorker = companyJson.getJSONArray("all_worker");
            Gson gson = new Gson();
            // flag counts workers matched across all groups so far and is never reset, so once
            // every worker has been placed the inner scan stops early; with 4 workers all in the
            // first department, each later department breaks out after checking one worker.
            int flag = 0;   //标至
            int  groupArrLen = groupArr.length();
            int  allWorkerLen = allWorker.length();
            //梳理出每个部门中包含的人
            for (int i = 0; i < groupArrLen; i++) {
                String goupId = groupArr.getJSONObject(i).getString("group_id");
                GroupInfo companyGroupInfo = gson.fromJson(groupArr.getJSONObject(i).toString(), GroupInfo.class);
                List<WorkerInfo> list = new ArrayList<>();

                for (int j = 0; j < allWorkerLen; j++) {
                    String workerGroupId = allWorker.getJSONObject(j).getString("group_id");
                    if (goupId.equals(workerGroupId)) {
                        WorkerInfo workerInfo = gson.fromJson(allWorker.getJSONObject(j).toString(), WorkerInfo.class);
                        list.add(workerInfo);
                        flag++;
                    }
                    if(flag == allWorkerLen){
                        break;
                    }
                }
                workerList.add(list);
                groupList.add(companyGroupInfo);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public List<GroupInfo> getGroupList() {
        return groupList;
    }

    public List<List<WorkerInfo>> getWorkerMap() {
        return workerList;
    }
}
