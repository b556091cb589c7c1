/*
 * Plain data holder for a task record: string fields that default to empty, three int counters,
 * and a sub-task list that stays null until it is assigned.
 */
package com.selvoza.android.sixsixneighborhoods.net.entry;

import java.util.ArrayList;

/**
 * 新手任务
 */
public class NetNoviceDetail {

    public String objId = "";
    public String deadline = "";
    public String name = "";
    public String lotteryUrl = "";
    public int reward;
    public int diffDay;
    public int progress;

    public ArrayList<NetSubTask> subTask;

}
