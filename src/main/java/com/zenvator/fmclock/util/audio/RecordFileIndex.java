/*
 * Keeps a static in-memory list of recording files, each identified by the integer before the
 * first dot of its file name. loadRecords must run before the other methods: it sets the
 * directory, builds the list sorted by descending id, and numbers entries separately for paths
 * containing "ff" and for all others. addRecord adds an entry and re-sorts without renumbering.
 * nextRecordId hands out ids that keep increasing and persists the last one in a private file.
 */
package com.zenvator.fmclock.util.audio;

import android.content.Context;

import com.zenvator.fmclock.activity.fragment.RingRecordFragment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class RecordFileIndex {
	/**
	 * Stays null until loadRecords runs; every accessor and nextRecordId depend on it.
	 */
	static List<RecordEntry> records = null;

	static String recordDir = null;

	public static void loadRecords(Context context) {

		try {
			recordDir = RingRecordFragment.getRecordDir(context).getAbsolutePath();
			String[] list = RingRecordFragment.getRecordDir(context).list();
			// 文件名中已经包含了RecordId
			records = new LinkedList<RecordEntry>();

			for (int i = 0; i < list.length; i++) {
				RecordEntry re = new RecordEntry();
				String f = list[i];
				// For "12.amr" the id is 12; a name that fails to parse aborts the rest of the
				// load silently, skipping the sort and the numbering.
				int rid = Integer.parseInt(f.substring(0, f.indexOf(".")));
				re.fileName = f;

				String ffnFileName = recordDir + "/" + f;

				re.recordId = rid;
				re.path = ffnFileName;
				records.add(re);
			}

			otherRecordCount = 0;
			ffRecordCount = 0;

			// 按降序排列,因为倒序使其排列序号依然是按升序排列的
			Collections.sort(records);

			// Walking from the lowest id upward gives the oldest record sequence 1; for ids 5, 3,
			// 1 with no "ff" paths, id 1 gets 1, id 3 gets 2 and id 5 gets 3.
			for (int i = records.size() - 1; i > -1; i--) {
				// The test checks the full path, so "ff" anywhere in the directory name counts
				// too.
				if (records.get(i).path.indexOf("ff") > -1) {
					records.get(i).sequence = ++ffRecordCount;
				} else {
					records.get(i).sequence = ++otherRecordCount;
				}

			}
		} catch (Exception e) {
		}
	}

	static int ffRecordCount = 0;
	static int otherRecordCount = 0;

	/**
	 * Without the id file, this returns the highest loaded id plus 1, or 0 if none are loaded;
	 * after that it returns the stored value plus 1. For example, ids 4 and 7 give 8, and the next
	 * call gives 9. An exception before an id is computed leaves the result at -1.
	 */
	public static int nextRecordId(Context context) {
		int recordId = -1;
		try {
			String path = context.getDir("record_ids", Context.MODE_PRIVATE)
					+ "" + File.separator + "ids.fmc";
			File file = new File(path);

			if (!file.exists()) {
				recordId = -1;
				
				for(int i = 0; i < records.size(); i++){
					recordId = records.get(i).recordId > recordId ? records.get(i).recordId : recordId; 
				}
				++recordId;
				file.createNewFile();
			} else {
				BufferedReader reader = new BufferedReader(new FileReader(file));
				try {
					String no = reader.readLine();
					recordId = Integer.parseInt(no) + 1;
				} finally {
					reader.close();
				}
			}

			FileWriter writer = new FileWriter(file);
			writer.write(recordId + "");
			writer.flush();
			writer.close();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return recordId;
	}

	/**
	 * The new entry keeps sequence 0 until loadRecords is run again.
	 */
	public static void addRecord(String rn) {
		int rid = Integer.parseInt(rn.substring(0, rn.indexOf(".")));
		String fullName = recordDir + "/" + rn;

		RecordEntry re = new RecordEntry();
		re.recordId = rid;
		re.path = fullName;
		re.fileName = rn;
		records.add(re);

		Collections.sort(records);
	}

	public static int getSequenceNumber(int index) {
		return records.get(index).sequence;
	}

	/**
	 * Compares in reverse so that Collections.sort puts larger recordIds first; equal ids compare
	 * as 0.
	 */
	static class RecordEntry implements Comparable {
		String path;
		String fileName;
		int sequence;
		int recordId;

		@Override
		public int compareTo(Object another) {
			int result = 0;
			RecordEntry tr = (RecordEntry) another;
			long other = tr.recordId;
			if (recordId > other) {
				result = -1;
			} else if (recordId < other) {
				result = 1;
			}
			return result;
		}

	}

	/**
	 * Returns "" when the index is out of range, because the exception is caught.
	 */
	public static String getRecordPath(int index) {
		String result = "";
		try {
			result = records.get(index).path;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	public static int getRecordCount() {
		return records.size();
	}

	/**
	 * Parses the id again from each file name rather than reading recordId; returns -1 if no entry
	 * matches.
	 */
	public static int indexOfRecordId(int id) {
		int result = -1;
		for (int i = 0; i < records.size(); i++) {
			RecordEntry rs = records.get(i);
			String r = rs.fileName;
			String rid = r.substring(0, r.indexOf("."));

			int ri = Integer.parseInt(rid);

			if (id == ri) {
				result = i;
				break;
			}
		}

		return result;
	}

	/**
	 * Returns -1 for an index outside 0 to size−1.
	 */
	public static int getRecordIdAt(int i) {
		int result = -1;
		if (i <= records.size() - 1 && i >= 0) {
			RecordEntry rs = records.get(i);
			String rn = rs.fileName;
			String id = rn.substring(0, rn.indexOf("."));
			result = Integer.parseInt(id);
		}
		return result;
	}
}
