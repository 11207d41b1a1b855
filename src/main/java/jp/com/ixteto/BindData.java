/*
 * Plain record for one list entry; MyAdapter shows nRscId as the row's image resource.
 */
package jp.com.ixteto;

public class BindData
{
	String	strTitle;
	String	strFileName;
	int		nRscId;
	int		nSoundId;
	boolean	bLoop;

	BindData(String title, String filename, int rscid, int soundid, boolean bloop)
	{
		strTitle = title;
		strFileName = filename;
		nRscId = rscid;
		nSoundId = soundid;
		bLoop = bloop;
	}
}
