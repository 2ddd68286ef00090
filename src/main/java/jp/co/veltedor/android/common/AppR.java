/*
 * Copies resource IDs from the generated R class into public static int fields, grouped into the
 * same drawable, id, layout and string sections, so code refers to resources through AppR. Each
 * nested class reads its values from R when it is first initialized. The fields are not final, so
 * they are not compile-time constants and cannot be used as switch case labels. Any assignment to
 * one of them changes the value every reader sees.
 */
package jp.co.veltedor.android.common;

public class AppR
{
	public static class drawable
	{
		/* 
		 * Drawable Resourse
		 * リソースIDをコード参照で使用するための再定義
		 */
	    public static int no_thumbnail = R.drawable.no_thumbnail;
	    public static int icon_button_folder_01 = R.drawable.icon_button_folder_01;
	} /* End of drawable */
	
	
	/**
	 * View IDs for buttons, lists, file-dialog rows and dialog content, looked up with
	 * findViewById-style calls elsewhere.
	 */
	public static class id
	{
		/* 
		 * Component Identifier
		 * リソースIDをコード参照で使用するための再定義
		 */
		
		public static int button_sample		= R.id.button_sample;
		public static int button_documents	= R.id.button_documents;

		public static int button_ok			= R.id.button_ok;
		public static int button_cancel		= R.id.button_cancel;
		public static int button_close		= R.id.button_close;
		public static int button_no			= R.id.button_no;
		public static int button_new			= R.id.button_new;

		public static int list1				= R.id.list1;
		public static int list2				= R.id.list2;

	    public static int dir_path 			= R.id.dir_path;
	    public static int create_time 		= R.id.create_time;
	    public static int file_name 			= R.id.file_name;
	    public static int file_size 			= R.id.file_size;
	    public static int thumbnail_image		= R.id.thumbnail_image;
	    public static int checkmark_image 	= R.id.checkmark_image;
		public static int message				= R.id.message;
		public static int custom_layout		= R.id.custom_layout;
		public static int webview				= R.id.webview;
		
	    public static int file_dialog_toolbar_layout	= R.id.file_dialog_toolbar_layout;

	    public static int delete_button 		= R.id.delete_button;
	} /* End of id */
	
	
	/**
	 * Layout IDs for the alert, file and web-view dialogs and for the file list rows and toolbar.
	 */
	public static class layout
	{
		/* 
		 * Layout Definition
		 * リソースIDをコード参照で使用するための再定義
		 */

		public static int alert_dialog_fragment_layout_horizontal	= R.layout.alert_dialog_fragment_layout_horizontal;
		public static int alert_dialog_fragment_layout_vertical	= R.layout.alert_dialog_fragment_layout_vertical;
		public static int file_dialog_fragment_layout				= R.layout.file_dialog_fragment_layout;
		public static int file_dialog_toolbar_layout				= R.layout.file_dialog_toolbar_layout;
		public static int file_dialog_header_row					= R.layout.file_dialog_header_row;
		public static int file_dialog_row							= R.layout.file_dialog_row;
		public static int webview_dialog_layout					= R.layout.webview_dialog_layout;
	
	} /* End of layout */
	
	
	
	/**
	 * String IDs for the dialog button labels and the delete-confirmation message.
	 */
	public static class string
	{
		/* 
		 * String Resourse
		 * リソースIDをコード参照で使用するための再定義
		 */
		
        public static int label_ok					= R.string.label_ok;
        public static int label_cancel				= R.string.label_cancel;
        public static int label_close					= R.string.label_close;
        public static int label_no					= R.string.label_no;
        public static int label_open					= R.string.label_open;
        
        public static int confirm_delete_file			= R.string.confirm_delete_file;
        
    } /* string : class End */

} /* End of AppR */
