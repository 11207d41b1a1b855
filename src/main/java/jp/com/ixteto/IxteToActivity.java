/*
 * Shows a full-screen grid of sound entries. A tap plays the entry's raw audio resource, and a
 * long press offers to make that entry the default ringtone. Each BindData row supplies a title,
 * an output file name, a drawable id, a raw sound id and a loop flag, and MyAdapter binds that
 * array to the grid. doSound, setSound and onStop all work on the one MediaPlayer field mp and the
 * bLooping flag, and each releases mp before replacing or dropping it. A confirmed long press runs
 * setRingTone, which calls copyRaw2Sd to copy the resource to external storage, then inserts or
 * looks up the file in MediaStore and sets the resulting content URI as the default ringtone.
 */
package jp.com.ixteto;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class IxteToActivity extends Activity {

	private MyAdapter adp;
	/**
	 * The only player this activity keeps. It is null while nothing plays, and every path releases
	 * it before it is set to null or replaced, so at most one player is held at a time.
	 */
	private MediaPlayer mp;
	/**
	 * Starts as a relative path and becomes absolute in onCreate. copyRaw2Sd and setRingTone build
	 * file names from it, so they need onCreate to have run first, which holds because they are
	 * reached only through grid listeners set up there.
	 */
	private String path = "/media/audio/ringtones/";
	
	/**
	 * Grid contents in display order. The position the grid reports indexes this array directly in
	 * doSound and setRingTone, so reordering rows changes what each cell plays and installs. A row
	 * whose last argument is true loops when played and also acts as a stop toggle in doSound.
	 */
	private BindData[] mDatas = new BindData[] { 

		// 仮面ライダー電王
		new BindData("電王_ソードフォーム待機音", 	"deno_wait_sword.ogg",	R.drawable.deno_wait_sword,	R.raw.deno_wait_sword, true),
		new BindData("電王_ソードフォーム", 	"deno_sword.ogg",	R.drawable.deno_sword,	R.raw.deno_sword, false),
		new BindData("電王_ロッドフォーム待機音", 	"deno_wait_lod.ogg",	R.drawable.deno_wait_lod,	R.raw.deno_wait_lod, true),
		new BindData("電王_ロッドフォーム", 	"deno_lod.ogg",	R.drawable.deno_lod,	R.raw.deno_lod, false),
		new BindData("電王_アックスフォーム待機音", 	"deno_wait_axe.ogg",	R.drawable.deno_wait_axe,	R.raw.deno_wait_axe, true),
		new BindData("電王_アックスフォーム", 	"deno_axe.ogg",	R.drawable.deno_axe,	R.raw.deno_axe, false),
		new BindData("電王_ガンフォーム待機音", 	"deno_wait_gun.ogg",	R.drawable.deno_wait_gun,	R.raw.deno_wait_gun, true),
		new BindData("電王_ガンフォーム", 	"deno_gun.ogg",	R.drawable.deno_gun,	R.raw.deno_gun, false),
		new BindData("ディケイド待機音", 	"decade_wait.ogg",	R.drawable.decade_wait,	R.raw.decade_wait, true),
		new BindData("ディケイド", 	"decade_normal.ogg",	R.drawable.decade_normal,	R.raw.decade_normal, false),
		new BindData("ディケイド_クウガ", 	"decade_kuuga.ogg",	R.drawable.decade_kuuga,	R.raw.decade_kuuga, false),
		new BindData("ディケイド_アギト", 	"decade_agito.ogg",	R.drawable.decade_agito,	R.raw.decade_agito, false),
		new BindData("ディケイド_龍騎", 	"decade_ryuuki.ogg",	R.drawable.decade_ryuuki,	R.raw.decade_ryuuki, false),
		new BindData("ディケイド_ファイズ", 	"decade_faiz.ogg",	R.drawable.decade_faiz,	R.raw.decade_faiz, false),
		new BindData("ディケイド_ブレイド", 	"decade_blade.ogg",	R.drawable.decade_blade,	R.raw.decade_blade, false),
		new BindData("ディケイド_響鬼", 	"decade_hibiki.ogg",	R.drawable.decade_hibiki,	R.raw.decade_hibiki, false),
		new BindData("ディケイド_カブト", 	"decade_kabuto.ogg",	R.drawable.decade_kabuto,	R.raw.decade_kabuto, false),
		new BindData("ディケイド_電王", 	"decade_deno.ogg",	R.drawable.decade_deno,	R.raw.decade_deno, false),
		new BindData("ディケイド_キバ", 	"decade_kiva.ogg",	R.drawable.decade_kiva,	R.raw.decade_kiva, false),
		new BindData("ディケイド_ディケイド", 	"decade_decade.ogg",	R.drawable.decade_decade,	R.raw.decade_decade, false),
		new BindData("ディエンド待機音", 	"diend_wait.ogg",	R.drawable.diend_wait,	R.raw.diend_wait, true),
		new BindData("ディケイド_ディエンド", 	"decade_diend.ogg",	R.drawable.decade_diend,	R.raw.decade_diend, false),

		// 仮面ライダーW
		new BindData("ダブル待機音", 	"double_wait.ogg",	R.drawable.double_wait,	R.raw.double_wait, true),
		new BindData("サイクロンジョーカー", 	"double_cj.ogg",	R.drawable.double_cj,	R.raw.double_cj, false),
		new BindData("ヒートメタル", 	"double_hm.ogg",	R.drawable.double_hm,	R.raw.double_hm, false),
		new BindData("ルナトリガー", 	"double_lt.ogg",	R.drawable.double_lt,	R.raw.double_lt, false),
		new BindData("ファングジョーカー", 	"double_fang.ogg",	R.drawable.double_fang,	R.raw.double_fang, false),
		new BindData("エクストリーム", 	"double_xtream.ogg",	R.drawable.double_xtream,	R.raw.double_xtream, false),

		// 仮面ライダーOOO
		new BindData("オーズ待機音", "ooo_wait.ogg",	R.drawable.ooo_wait,	R.raw.ooo_wait, true),
		new BindData("タトバ", 	"ooo_tatoba.ogg",	R.drawable.ooo_tatoba,	R.raw.ooo_tatoba, false),
		new BindData("ガタキリバ", 	"ooo_gatakiriba.ogg",	R.drawable.ooo_gatakiriba,	R.raw.ooo_gatakiriba, false),
		new BindData("ラトラータ", 	"ooo_ratorata.ogg",	R.drawable.ooo_ratorata,	R.raw.ooo_ratorata, false),
		new BindData("サゴーゾ", 	"ooo_sagozo.ogg",	R.drawable.ooo_sagozo,	R.raw.ooo_sagozo, false),
		new BindData("タジャドル", 	"ooo_tajadoru.ogg",	R.drawable.ooo_tajadoru,	R.raw.ooo_tajadoru, false),
		new BindData("シャウタ", 	"ooo_shauta.ogg",	R.drawable.ooo_shauta,	R.raw.ooo_shauta, false),
		new BindData("プトティラ", 	"ooo_putotira.ogg",	R.drawable.ooo_putotira,	R.raw.ooo_putotira, false),
		new BindData("ブラカワニ", 	"ooo_burakawani.ogg",	R.drawable.ooo_burakawani,	R.raw.ooo_burakawani, false),

		// 仮面ライダーフォーゼ
		new BindData("フォーゼ変身待機音", 	"fourze_wait.ogg",	R.drawable.fourze_wait,	R.raw.fourze_wait, true),
		new BindData("ベースステイツ", 	"fourze_base.ogg",	R.drawable.fourze_base,	R.raw.fourze_base, false),
		new BindData("エレキステイツ", 	"fourze_elec.ogg",	R.drawable.fourze_elec,	R.raw.fourze_elec, false),
		new BindData("ファイヤーステイツ", 	"fourze_fire.ogg",	R.drawable.fourze_fire,	R.raw.fourze_fire, false),
		new BindData("マグネットステイツ", 	"fourze_magnet.ogg",	R.drawable.fourze_magnet,	R.raw.fourze_magnet, false),
		new BindData("コズミックステイツ", 	"fourze_cosmic.ogg",	R.drawable.fourze_cosmic,	R.raw.fourze_cosmic, false),
		new BindData("マグフォン待受け音", 	"fourze_phone.ogg",	R.drawable.fourze_phone,	R.raw.fourze_phone, true),
		new BindData("メテオ変身待機音", 	"meteor_wait.ogg",	R.drawable.meteor_wait,	R.raw.meteor_wait, true),
		new BindData("メテオ", 	"fourze_meteor.ogg",	R.drawable.fourze_meteor,	R.raw.fourze_meteor, false),
		new BindData("メテオストーム", 	"fourze_storm.ogg",	R.drawable.fourze_storm,	R.raw.fourze_storm, false),

		// 仮面ライダーウィザード
		new BindData("ウィザード変身待機音", 	"wizard_wait.ogg",	R.drawable.wizard_wait,	R.raw.wizard_wait, true),
		new BindData("ウィザードマジック待機音", 	"wizard_wait2.ogg",	R.drawable.wizard_wait2,	R.raw.wizard_wait2, true),
		new BindData("ウィザーソードガン待機音", 	"wizard_wait3.ogg",	R.drawable.wizard_wait3,	R.raw.wizard_wait3, true),
		new BindData("フレームスタイル", 	"wizard_flame.ogg",	R.drawable.wizard_flame,	R.raw.wizard_flame, false),
		new BindData("ウォータースタイル", 	"wizard_water.ogg",	R.drawable.wizard_water,	R.raw.wizard_water, false),
		new BindData("ランドスタイル", 	"wizard_land.ogg",	R.drawable.wizard_land,	R.raw.wizard_land, false),
		new BindData("ハリケーンスタイル", 	"wizard_harricane.ogg",	R.drawable.wizard_harricane,	R.raw.wizard_harricane, false),
		new BindData("フレイムドラゴンスタイル", 	"wizard_flamedragon.ogg",	R.drawable.wizard_flamedragon,	R.raw.wizard_flamedragon, false),
		new BindData("ハリケーンドラゴンスタイル", 	"wizard_harricanedragon.ogg",	R.drawable.wizard_harricanedragon,	R.raw.wizard_harricanedragon, false),
		new BindData("ウォータードラゴンスタイル", 	"wizard_waterdragon.ogg",	R.drawable.wizard_waterdragon,	R.raw.wizard_waterdragon, false),
		new BindData("ランドドラゴンスタイル", 	"wizard_landdragon.ogg",	R.drawable.wizard_landdragon,	R.raw.wizard_landdragon, false),
		new BindData("インフィニティスタイル", 	"wizard_infinity.ogg",	R.drawable.wizard_infinity,	R.raw.wizard_infinity, false),

		// 仮面ライダービースト
		new BindData("ビースト", 			"beast.ogg",				R.drawable.beast,			R.raw.beast, false),
		new BindData("セーバーストライク１", "beast_saberstrike1.ogg",	R.drawable.beast_dice1,	R.raw.beast_saberstrike1, true),
		new BindData("セーバーストライク２", "beast_saberstrike2.ogg",	R.drawable.beast_dice2,	R.raw.beast_saberstrike2, true),
		new BindData("セーバーストライク６", "beast_saberstrike6.ogg",	R.drawable.beast_dice6,	R.raw.beast_saberstrike6, true),

		// 仮面ライダー鎧武
		new BindData("鎧武変身待機音", 			"gaim_wait.ogg",		R.drawable.gaim_wait,		R.raw.gaim_wait, true),
		new BindData("バロン変身待機音", 		"baron_wait.ogg",		R.drawable.baron_wait,		R.raw.baron_wait, true),
		new BindData("龍玄変身待機音", 			"ryugen_wait.ogg",		R.drawable.ryugen_wait,		R.raw.ryugen_wait, true),
		new BindData("ブラーボ変身待機音", 		"durian_wait.ogg",		R.drawable.durian_wait,		R.raw.durian_wait, true),
		
		new BindData("マツボックリアームズ", 	"gaim_matsubokkuri.ogg",	R.drawable.gaim_matsubokkuri,	R.raw.gaim_matsubokkuri, false),
		new BindData("クルミアームズ", 			"gaim_kurumi.ogg",			R.drawable.gaim_kurumi,	R.raw.gaim_kurumi, false),
		new BindData("ドングリアームズ", 		"gaim_donguri.ogg",			R.drawable.gaim_donguri,	R.raw.gaim_donguri, false),
		new BindData("メロンアームズ", 			"gaim_melon.ogg",			R.drawable.gaim_melon,	R.raw.gaim_melon, false),
		new BindData("パインアームズ", 			"gaim_pine.ogg",			R.drawable.gaim_pine,	R.raw.gaim_pine, false),
		new BindData("イチゴアームズ", 			"gaim_ichigo.ogg",			R.drawable.gaim_ichigo,	R.raw.gaim_ichigo, false),
		new BindData("オレンジアームズ", 		"gaim_orange.ogg",			R.drawable.gaim_orange,	R.raw.gaim_orange, false),
		new BindData("バナナアームズ", 			"gaim_banana.ogg",			R.drawable.gaim_banana,	R.raw.baron_banana, false),
		new BindData("ブドウアームズ", 			"gaim_budou.ogg",			R.drawable.gaim_budou,	R.raw.ryugen_budou, false),
		new BindData("スイカアームズ", 			"gaim_suika.ogg",			R.drawable.gaim_suika,	R.raw.gaim_suika, false),
		new BindData("マンゴーアームズ", 		"gaim_mango.ogg",			R.drawable.gaim_mango,	R.raw.gaim_mango, false),
		new BindData("ドリアンアームズ", 		"gaim_durian.ogg",			R.drawable.gaim_durian,	R.raw.gaim_durian, false),
		new BindData("キウィアームズ", 			"gaim_kiwi.ogg",			R.drawable.gaim_kiwi,	R.raw.gaim_kiwi, false),
		new BindData("レモンエナジーアームズ",	"gaim_els_lemon.ogg",	R.drawable.gaim_els_lemon,	R.raw.gaim_els_lemon, false),
		new BindData("チェリーエナジーアームズ",	"gaim_els_cherry.ogg",	R.drawable.gaim_els_cherry,	R.raw.gaim_els_cherry, false),
		new BindData("ピーチエナジーアームズ",	"gaim_els_peach.ogg",	R.drawable.gaim_els_peach,	R.raw.gaim_els_peach, false),
		new BindData("メロンエナジーアームズ",	"gaim_els_melon.ogg",	R.drawable.gaim_els_melon,	R.raw.gaim_els_melon, false),
		new BindData("マツボックリエナジーアームズ",	"gaim_els_matsubokkuri.ogg",	R.drawable.gaim_els_matsubokkuri,	R.raw.gaim_els_matsubokkuri, false),
		new BindData("ジンバーレモンアームズ",	"gaim_jinba_lemon.ogg",	R.drawable.gaim_jinba_lemon,	R.raw.gaim_jinba_lemon, false),
		new BindData("ジンバーチェリーアームズ",	"gaim_jinba_cherry.ogg",	R.drawable.gaim_jinba_cherry,	R.raw.gaim_jinba_cherry, false),
		new BindData("ジンバーピーチアームズ",	"gaim_jinba_peach.ogg",	R.drawable.gaim_jinba_peach,	R.raw.gaim_jinba_peach, false),
		new BindData("ヨモツヘグリアームズ",	"gaim_yomotsuheguri.ogg",	R.drawable.gaim_yomotsuheguri,	R.raw.gaim_yomotsuheguri, false),
		new BindData("カチドキアームズ", 		"gaim_kachidoki.ogg",		R.drawable.gaim_kachidoki,	R.raw.gaim_kachidoki, false),
		new BindData("極アームズ", 			"gaim_kiwami.ogg",			R.drawable.gaim_kiwami,	R.raw.gaim_kiwami, false),

		// 仮面ライダードライブ
		new BindData("ドライブ変身待機音", 		"drive_wait.ogg",			R.drawable.drive_wait,		R.raw.drive_wait, true),
		new BindData("魔進チェイサー変身待機音",	"mashinchaser_wait.ogg",	R.drawable.mashinchaser_wait,	R.raw.mashinchaser_wait, true),
		new BindData("マッハドライバー待機音", 	"machdriver_wait.ogg",		R.drawable.mach_wait,		R.raw.mach_driver_wait, true),
		new BindData("仮面ライダーマッハ変身待機音", 	"mach_wait.ogg",	R.drawable.signalmach,		R.raw.mach_wait, true),
		new BindData("仮面ライダーマッハデッドヒート変身待機音", 	"dead_heat_wait.ogg",		R.drawable.dead_heat_mach,		R.raw.dead_heat_wait, true),
		new BindData("仮面ライダーチェイサー変身待機音", 	"chaser_wait.ogg",	R.drawable.signalchaser,		R.raw.chaser_wait, true),

		new BindData("タイプスピード", 	"change_drive_speed.ogg",	R.drawable.kamenrider_drive,		R.raw.change_drive_speed, false),
		new BindData("タイプワイルド", 	"change_drive_wild.ogg", 	R.drawable.kamenrider_drive_wild,	R.raw.change_drive_wild, false),
		new BindData("タイプテクニック", 	"change_drive_technic.ogg",	R.drawable.kamenrider_drive_technic,		R.raw.change_drive_technic, false),
		new BindData("タイプフォーミュラ", 	"change_drive_formula.ogg",	R.drawable.kamenrider_drive_formula,	R.raw.change_drive_formula, false),
		new BindData("仮面ライダーマッハ", 	"change_mach.ogg", 			R.drawable.kamenrider_mach,		R.raw.change_mach, false),
		new BindData("魔進チェイサー", 	"change_mashinchaser.ogg", 			R.drawable.mashinchaser,		R.raw.change_mashinchaser, false),
		new BindData("仮面ライダーチェイサー", 	"change_chaser.ogg", 			R.drawable.kamenrider_chaser,		R.raw.change_chaser, false),
	};		

	/**
	 * Set only after a looping entry starts playing, and cleared on the next tap or when the
	 * player is stopped, so a tap can tell whether a loop is playing.
	 */
	private boolean bLooping = false;
	/**
	 * The long-pressed grid position, kept in a field so the dialog's button listener can read it
	 * after setSound returns.
	 */
	private int nSelectPosition = 0;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Feature requests must come before setContentView, because the window rejects them once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.main);

        GridView gridview = (GridView) findViewById(R.id.gridview);
        // The adapter gets the same array that doSound and setRingTone index, so grid positions
        // and array indexes stay in step.
        adp = new MyAdapter(this, R.layout.item, mDatas);

        gridview.setAdapter(adp);
        // A short tap only plays or stops sound. It never touches the ringtone.
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            	doSound(position);
            }
        });
        // A long press stops playback and asks before installing a ringtone.
        gridview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick( AdapterView<?> parent, View v, int nPosition, long id)
			{
            	setSound(nPosition);

				// Returning true consumes the long press, so no item click follows it.
				return true;
			}
		});

        // Runs once per activity instance. A recreated activity starts again from the field
        // initializer, so the storage prefix is not added twice.
        path = Environment.getExternalStorageDirectory() + path;
    }

    /**
     * Always stops and releases the current player first. If a loop was playing and the tapped
     * entry also loops, the tap only stops playback; otherwise the tapped entry starts. For
     * example, tapping a looping entry sets bLooping, tapping any looping entry then just stops
     * and clears it, and a third tap plays again. Tapping a non-looping entry during a loop
     * switches straight to it.
     */
    private void doSound(int nPosition)
    {
    	if (mp != null)
    	{
    		mp.stop();
    		mp.release();
    		mp = null;
    	}

    	// ループ再生中に待機音を選んだ場合は停止のみ
    	if (bLooping)
    	{
    		// Cleared before the branch, because the player has already been stopped whichever way
    		// the branch goes.
    		bLooping = false;
    		
    		if (mDatas[nPosition].bLoop)
    		{
    			return;
    		}
    	}
    	
		mp = MediaPlayer.create(IxteToActivity.this, mDatas[nPosition].nSoundId );
		// Only entries flagged as loops repeat until they are stopped. The others play once.
		mp.setLooping(mDatas[nPosition].bLoop);
		mp.start();

		// Recorded after start, so the next tap treats the loop as playing and can stop it instead
		// of restarting it.
		if (mDatas[nPosition].bLoop)
		{
    		bLooping = true;
		}
    }

    /**
     * Stops any playback, stores the position, and shows a confirmation dialog. show() does not
     * block, so this method returns before the user answers. Only the Yes button leads on to
     * setRingTone; No and cancelling leave the ringtone as it was.
     */
    private void setSound(int nPosition)
    {
    	// mp停止
    	if (mp != null)
    	{
    		mp.stop();
    		mp.release();
    		mp = null;
    		// Without this reset, the next tap on a looping entry would be taken as a stop request
    		// and would play nothing.
    		bLooping = false;
    	}

    	// 選択ＩＤ保持
    	nSelectPosition = nPosition;
    	
    	// ダイアログ表示
    	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
 
    	alertDialogBuilder.setTitle("確認");
    	alertDialogBuilder.setMessage("着信音に設定しますか？");
    	
     
    	// Yesの場合の処理
    	alertDialogBuilder.setPositiveButton("はい", new DialogInterface.OnClickListener() {
    	    public void onClick(DialogInterface dialog, int which) {
        		// Uses the position saved in nSelectPosition, because the listener cannot see
        		// setSound's parameter.
        		setRingTone(nSelectPosition);
    	    }
    	});
     	
    	// Noの場合の処理
    	alertDialogBuilder.setNegativeButton("いいえ", new DialogInterface.OnClickListener() {
    	    // Does nothing itself. A dialog button closes the dialog by default, so No just
    	    // dismisses it.
    	    public void onClick(DialogInterface dialog, int which) {
    	    }
    	});
     	
    	// キャンセル可能
    	alertDialogBuilder.setCancelable(true);
    	
    	// The dialog is built only after both buttons are set, because create() takes the
    	// builder's settings at that point.
    	AlertDialog alertDialog = alertDialogBuilder.create();
     	alertDialog.show();
    }
    
    /**
     * Copies a raw resource to path plus strFileName and returns true once the file is in place,
     * or false when reading or writing throws. An existing file is never overwritten, so repeat
     * calls for the same name do no I/O and keep the first copy. For example, with path ending in
     * /media/audio/ringtones/ and the name decade_wait.ogg, the target is that directory with
     * decade_wait.ogg appended.
     */
    private boolean copyRaw2Sd(int rscId, String strFileName)
    {
    	String filepath = path + strFileName;

    	File file = new File(filepath);

    	// 保存ファイルが存在する場合は上書きしない
    	if (file.exists())
    	{
    		return true;
    	}

    	// Reads the bundled resource by id through the application context's resources.
    	InputStream fIn = getBaseContext().getResources().openRawResource(rscId);

        int size = 0;
        
        // Read the entire resource intoa local byte buffer.
        byte[] buffer = null;
        try {
            // The buffer is sized from available() and filled by a single read call, so the whole
            // resource is held in memory before anything is written.
            size = fIn.available();
			buffer = new byte[size];
			fIn.read(buffer);
            fIn.close();
		} catch (IOException e) {
			// Returning here happens before any file is opened for writing, so a read failure
			// leaves no file behind.
			return false;
		}

        // Write the rawbyte buffer to a SD Card.
        boolean exists = (new File(path)).exists();
        // mkdirs also creates any missing parent directories, which the first copy into a fresh
        // storage area needs.
        if (!exists) {
        	new File(path).mkdirs();
        }
        try {
			// Uses the same path and name that were checked for existence above, so a later call
			// finds this file and skips the copy.
			FileOutputStream save = new FileOutputStream(path+strFileName);
	        save.write(buffer);
	        save.flush();
	        save.close();
		} catch (FileNotFoundException e) {
			return false;
		} catch (IOException e) {
			return false;
		}

		// Reached only after the write, flush and close have all finished without an exception.
		return true;
    }
    
    /**
     * Copies the entry's sound to storage, registers it in MediaStore as a ringtone, and makes its
     * content URI the default ringtone. A failed copy and a failed registration both show a Set
     * Error toast and leave the default ringtone unchanged.
     */
    private void setRingTone(int nPosition)
    {
    	ContentValues values = new ContentValues();
    	
    	File myFile = null;
    	
    	// TITLE and SIZE are filled only after the copy succeeds, because SIZE reads the length of
    	// the file on disk.
    	if (copyRaw2Sd(mDatas[nPosition].nSoundId, mDatas[nPosition].strFileName))
    	{
        	myFile = new File(path, mDatas[nPosition].strFileName);
        	values.put(MediaStore.MediaColumns.TITLE, mDatas[nPosition].strTitle);
        	values.put(MediaStore.MediaColumns.SIZE, myFile.length());
    	}
    	
    	// myFile stays null only when copyRaw2Sd returned false.
    	if (myFile == null)
    	{
    		Toast.makeText(IxteToActivity.this, "Set Error", Toast.LENGTH_LONG).show();
    	}
    	else
    	{
	    	// DATA holds the absolute file path. The lookup below matches on this same value.
	    	values.put(MediaStore.MediaColumns.DATA, myFile.getAbsolutePath());
	    	values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/ogg");
	    	values.put(MediaStore.Audio.Media.ARTIST, "Kamen Rider Fourze");
	    	// Marks the row as a ringtone so that ringtone pickers can list it.
	    	values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
	    	// getContentUriForPath picks the external or internal audio table from the file path,
	    	// so a file under external storage maps to the external table.
	    	Uri uri = MediaStore.Audio.Media.getContentUriForPath(myFile.getAbsolutePath());
	    	// DBに登録
	    	Uri newUri = getContentResolver().insert(uri, values);
	    	if (newUri == null)
	    	{
	    		// The file is already registered when it was set before: its entry is used.
	    		Cursor c = getContentResolver().query(uri, new String[] { MediaStore.MediaColumns._ID },
	    				MediaStore.MediaColumns.DATA + "=?", new String[] { myFile.getAbsolutePath() }, null);
	    		// Takes the first row whose DATA equals the file path. Appending that row's _ID to
	    		// the table URI gives the row's content URI; for example, id 42 gives the table
	    		// URI followed by /42.
	    		if (c != null && c.moveToFirst())
	    		{
	    			newUri = ContentUris.withAppendedId(uri, c.getLong(0));
	    		}
	    		// The cursor is closed whether or not a matching row was found.
	    		if (c != null)
	    		{
	    			c.close();
	    		}
	    	}
	    	// Neither the insert nor the lookup produced a row, so there is nothing to set as the
	    	// ringtone.
	    	if (newUri == null)
	    	{
	    		Toast.makeText(IxteToActivity.this, "Set Error", Toast.LENGTH_LONG).show();
	    		return;
	    	}
	    	// 着信音を登録
	    	RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE, newUri);
	    	
	    	// Shown only after the default ringtone URI has been written.
	    	Toast.makeText(IxteToActivity.this, "Ringtone Set OK!!", Toast.LENGTH_LONG).show();
    	}
    }
    
    /**
     * Activity終了前
     */
    @Override
    protected void onStop() {
        // Releases the player whenever the activity stops being visible, so no sound keeps playing
        // in the background. Resetting bLooping means the first tap after returning plays normally
        // instead of being taken as a stop request.
        super.onStop();

        if (mp != null)
    	{
    		mp.stop();
    		mp.release();
    		mp = null;
    		bLooping = false;
    	}
    }
    
    /**
     * Declared static, so it keeps no reference to the activity. It pairs one grid cell's image
     * view with its text view.
     */
    static class ViewHolder {
		ImageView imageView;
		TextView textView;
	}
}
