/*
 * Shows help and about text as chapters of sections, split into screen-sized pages that can be
 * flipped and scrolled. loadChapter picks the sections for a chapter, then counts how many wrapped
 * rows each section takes and how many pages that makes. paint uses those counts and pageIndex to
 * find the section to draw and how far to shift it. handleKey changes the cursor, scroll offset
 * and page index that the next paint reads. loadChapter must run before paint or handleKey, since
 * it fills pages, pageLineCounts and rowCounts.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class HelpView {
	/**
	 * The outer index is a section and the inner index one entry of text; each entry may wrap over
	 * several rows.
	 */
	private String[][] pages = null;
	private int lineHeight;
	private int linesPerPage;
	/**
	 * Holds the number of pages each section needs, not a line count, and these add up to
	 * totalPages.
	 */
	private int[] pageLineCounts;
	private int totalPages = 0;
	/**
	 * Zero-based page number counted across all sections of the chapter, so paint must map it back
	 * to a section.
	 */
	private int pageIndex;
	/**
	 * Pixel shift applied to the text. handleKey moves it one lineHeight against each cursor step,
	 * so it stays at minus cursor times lineHeight until both are reset to 0.
	 */
	public int scrollOffset;
	public TabPanel titleBar = null;
	public ScrollBar scrollBar = null;

	private String[] introLines;
	private String[] basicLines;
	private String[] systemLines;
	private String[] equipmentLines;
	private String[] attributeLines;
	private String[] statusLines;

	/**
	 * Height in pixels of one page of text; loadChapter sets it before dividing by lineHeight.
	 */
	private int contentHeight;
	/**
	 * Loaded the first time paint needs it and kept for later frames.
	 */
	private Image buffIcon;

	/**
	 * Field initializers leave titleBar and scrollBar null, so each construction builds both; the
	 * game argument is not read here.
	 */
	public HelpView(Game game) {
		/*** composite the right-top panel **/
		if (titleBar == null) {
			titleBar = new TabPanel();
			titleBar.setBounds(5, 5, 230, 30);
			titleBar.setItems(GameUtil.loadImage("/res/ui/optitle.png"), 0, 3, 1);  //标题背景图片
		}

		if (scrollBar == null) {
			scrollBar = new ScrollBar();
			scrollBar.setBounds(230, 38, 275);
		}
	}

	/**
	 * Resets to the first page, builds the text for the chapter, then derives page and row counts
	 * from the current font. Chapter 0 is the about text, 1 the full help, and 2 the help without
	 * the opening and status sections; any other value leaves pages as it was.
	 */
	public final void loadChapter(int chapter) {
		totalPages = 0;
		pageIndex = 0;

		// The shared sections are rebuilt for every positive chapter, while introLines is filled
		// only for chapter 1, the one chapter that shows it.
		if (chapter > 0) {
			if (chapter == 1) {
				introLines = new String[] {
						"-\u80cc\u666f\u4ecb\u7ecd\u4e4b\u7ae0-",
						"\u4e5d\u5929\u7384\u73e0\u964d\u4e34\u4e16\u95f4\uff0c\u5929\u4e0b\u90aa\u9b54\u8822\u8822\u6b32\u52a8\u3002",
						" \u4f17\u90aa\u4e4b\u9996\u7684\u90aa\u83e9\u8428\u4eb2\u4e34\u5367\u864e\u57ce\u6b32\u5c06\u7384\u73e0\u5e26\u8d70\u3002",
						"\u6000\u6709\u540c\u6837\u76ee\u7684\u7684\u6c34\u754c\u4e4b\u738b\u6c34\u9e92\u9e9f\u4e0e\u4f5b\u95e8\u5927\u5e08\u7075\u667a\u540c\u65f6\u8d76\u5230\u5e76\u5f15\u53d1\u5927\u6218\u3002",
						"\u7384\u73e0\u7838\u4e2d\u7684\u5c11\u5e74\u5438\u6536\u7384\u73e0\u7075\u529b\u540e\u88ab\u524d\u6765\u76f8\u52a9\u7075\u667a\u7985\u5e08\u7684\u695a\u6e58\u4ed9\u5b97\u9053\u957f\u6551\u8d70\u3002",
						"\u5341\u4e09\u5e74\u540e\u2014\u2014",
						"\u5c11\u5e74\u957f\u5927\u6210\u4eba\uff0c\u4ece\u6b64\u4e16\u754c\u4fbf\u56e0\u4ed6\u800c\u6539\u53d8\u3002" };
			}
			basicLines = new String[] {
					"-\u57fa\u672c\u64cd\u4f5c\u4e4b\u7ae0-",
					"\u884c\u8d70\u754c\u9762\uff1a",
					"\u201c2\u201d\u3001\u201c8\u201d\u3001\u201c4\u201d\u3001\u201c6\u201d\u952e\u6216 \u201c\u4e0a\u201d\u3001\u201c\u4e0b\u201d\u3001\u201c\u5de6\u201d\u3001\u201c\u53f3\u201d\u952e\u63a7\u5236\u4eba\u7269\u884c\u8d70\u3002",
					"\u201c\u786e\u5b9a\u952e\u201d\u6216\u201c5\u201d\u952e\u89e6\u53d1\u5bf9\u8bdd\uff0c\u6253\u5f00\u5b9d\u7bb1\uff0c\u7ee7\u7eed\u5bf9\u8bdd\u7b49\u3002",
					" \u5de6\u8f6f\u952e\u6253\u5f00\u83dc\u5355\u3002" };
			systemLines = new String[] {
					"-\u7cfb\u7edf\u3001\u6218\u6597\u754c\u9762-",
					"\u201c2\u201d\u3001\u201c8\u201d\u3001\u201c4\u201d\u3001\u201c6\u201d\u952e\u6216 \u201c\u4e0a\u201d\u3001\u201c\u4e0b\u201d\u3001\u201c\u5de6\u201d\u3001\u201c\u53f3\u201d\u952e\u9009\u62e9\u9700\u8981\u64cd\u4f5c\u7684\u9009\u9879\u3002",
					"\u5de6\u8f6f\u952e\u3001\u201c5\u201d\u3001\u201c\u786e\u5b9a\u201d\u952e\uff0c\u786e\u5b9a\u9009\u62e9\u3002",
					"\u53f3\u8f6f\u952e\u8fd4\u56de\u4e0a\u4e00\u5c42\u6216\u9000\u51fa\u9009\u62e9\u3002",
					"\u961f\u4f0d\u4eba\u65702\u4eba\u4ee5\u4e0a\u65f6\u7ecf\u9a8c\u4f1a\u5e73\u5747\u5206\u914d\u3002" };
			equipmentLines = new String[] {
					"-\u88c5\u5907\u5c5e\u6027\u4e4b\u7ae0-",
					"\u953b\u9020\uff1a",
					"\uff081\uff09\u5c5e\u6027\u953b\u9020",
					"\u88c5\u5907\u53ef\u4ee5\u9760\u953b\u9020\u63d0\u9ad8\u57fa\u672c\u5c5e\u6027\uff08\u6bd4\u5982\u653b\u51fb\uff0c\u9632\u5fa1\uff09\uff0c\u6bcf\u4ef6\u88c5\u5907\u53ef\u4ee5\u953b\u9020\u4e94\u6b21\uff0c\u7528\u989c\u8272\u533a\u5206\u3002",
					"\u6839\u636e\u953b\u9020\u7b49\u7ea7\u6765\u663e\u793a\u88c5\u5907\u989c\u8272\uff0c\u4f9d\u6b21\u4e3a\u767d\u8272\uff08\u953b\u9020\u7b49\u7ea7\u4e3a0\uff09\uff0c\u7eff\u8272\uff0c\u84dd\u8272\uff0c\u7d2b\u8272\uff0c\u6a59\u8272\uff0c\u7ea2\u8272\u3002",
					"\u953b\u9020\u6b66\u5668\uff1a\u9700\u8981\u94c1\u77ff+\u5b9d\u77f3",
					"\u953b\u9020\u9632\u5177\uff1a\u9700\u8981\u517d\u76ae+\u5b9d\u77f3",
					"\uff082\uff09\u7cbe\u534e\u953b\u9020",
					"\u88c5\u5907\u9664\u4e86\u53ef\u4ee5\u628a\u57fa\u672c\u5c5e\u6027\u953b\u9020\u4e4b\u5916\uff0c\u8fd8\u53ef\u4ee5\u5c06\u5e26\u524d\u7f00\u5c5e\u6027\u7684\u88c5\u5907\u8fdb\u884c\u7cbe\u534e\u953b\u9020\u6765\u63d0\u9ad8\u524d\u7f00\u52a0\u6210\u3002",
					"\u953b\u9020\u516c\u5f0f\uff1a\u5e26\u524d\u7f00\u7684\u88c5\u5907+  \u4e0e  \u88c5\u5907\u524d\u7f00\u52a0\u6210\u76f8\u540c\u7b49\u7ea7\u7684\u7cbe\u534e*2",
					"\u793a\u4f8b\uff1a\uff08\u8654\u8bda\uff09\u94c1\u5251+1 \u4e0e 1\u7ea7\u7cbe\u534e*2 \u953b\u9020\u540e\u4e3a\uff08\u8654\u8bda\uff09\u94c1\u5251+2",
					"\uff083\uff09\u5957\u88c5\u5408\u6210",
					"\u5f53\u88c5\u5907\u7684\u524d\u7f00\u52a0\u6210\u523010\u5c31\u4e0d\u80fd\u8fdb\u884c\u7cbe\u534e\u953b\u9020\u4e86\uff0c\u540c\u6837\u5f53\u88c5\u5907\u953b\u9020\u7b49\u7ea7\u4e3a5\u65f6\u88c5\u5907\u4e5f\u4e0d\u80fd\u8fdb\u884c\u953b\u9020\uff0c\u8fd9\u65f6\u5019\u5c31\u53ef\u4ee5\u7528\u4e24\u4e2a\u5143\u7d20\u788e\u7247\u4e0e\u5176\u5408\u6210\u53d8\u6210\u5e26\u6709\u7279\u6b8a\u5c5e\u6027\u7684\u5957\u88c5\u3002",
					"\u5373\u5f53\u88c5\u5907\u7684\u953b\u9020\u7b49\u7ea7\u4e3a5\u5e76\u4e14\u524d\u7f00\u52a0\u6210\u4e3a10\u5c31\u53ef\u4ee5\u8fdb\u884c\u5143\u7d20\u953b\u9020\u4e86\u3002",
					"\u5408\u6210\uff1a",
					"\u5c5e\u6027\u953b\u9020\u6750\u6599",
					"\u52a3\u8d28\u7684\u94c1\u77ff*3\u53ef\u4ee5\u5408\u6210\u51fa\u4e00\u5757\u666e\u901a\u7684\u94c1\u77ff\u3002\u666e\u901a\u94c1\u77ff*3\u53ef\u4ee5\u5408\u6210\u4e00\u5757\u7cbe\u81f4\u7684\u94c1\u77ff\u3002",
					"\uff08\u517d\u76ae\u3001\u5b9d\u77f3\u4e5f\u662f\u540c\u6837\u5408\u6210\u516c\u5f0f\u3002\uff09",
					"\u63d0\u793a\uff1a\u6750\u6599\u8d8a\u597d\uff0c\u953b\u9020\u88c5\u5907\u7684\u65f6\u5019\u83b7\u5f97\u7684\u88c5\u5907\u5c5e\u6027\u4e5f\u5c31\u4f1a\u8d8a\u597d\u3002\u4e00\u4ef6\u88c5\u5907\u53ea\u80fd\u953b\u9020\u4e94\u6b21\uff0c\u6240\u4ee5\u4e00\u5b9a\u8981\u8ba4\u771f\u8003\u8651\u4f7f\u7528\u4ec0\u4e48\u54c1\u8d28\u7684\u953b\u9020\u6750\u6599\u3002",
					"\u7cbe\u534e\u953b\u9020\u6750\u6599\uff1a",
					"\u5408\u6210\u4e00\u4e2a2\u7ea7\u7cbe\u534e\u9700\u89813\u4e2a1\u7ea7\u7cbe\u534e\uff0c\u540c\u7406\u5176\u4ed6\u7b49\u7ea7\u7684\u7cbe\u534e\uff0c\u7cbe\u534e\u7684\u83b7\u5f97\u9664\u4e86\u53ef\u4ee5\u5408\u6210\u4e4b\u5916\uff0c\u8fd8\u53ef\u4ee5\u5c06\u5e26\u524d\u7f00\u7684\u88c5\u5907\u70bc\u5316\u5f97\u5230\uff0c+1\u7684\u88c5\u5907\u5c31\u80fd\u70bc\u5316\u51fa1\u7ea7\u7cbe\u534e\uff0c+9\u7684\u540c\u7406\u5c31\u662f9\u7ea7\u7cbe\u534e\u3002",
					"\u524d\u7f00\u5957\u88c5\uff1a",
					"\u6e38\u620f\u4e2d\u53ef\u4ee5\u83b7\u5f97\u5e26\u7075\u52a8\u3001\u86ee\u6a2a\u3001\u4e13\u6ce8\u3001\u51a5\u60f3\u3001\u8654\u8bda\u3001\u5929\u547d\u3001\u6212\u5f8b\u3001\u6148\u60b2\u3001\u8d2a\u72fc\u3001\u684e\u688f\u3001\u8c1c\u56e2\u524d\u7f00\u7684\u88c5\u5907\u3002\u7a7f\u4e0a\u4e00\u5957\u540c\u524d\u7f00\u88c5\u5907\u7684\u8bdd\uff0c\u6548\u679c\u4f1a\u5341\u5206\u60ca\u4eba\uff01",
					" \u7075\u52a8\u4e4b \u52a0\u8d44\u8d28\u4e0e\u654f\u6377",
					" \u86ee\u6a2a\u4e4b \u52a0\u6839\u9aa8\u4e0e\u5916\u529f",
					"\u4e13\u6ce8\u4e4b \u52a0\u5916\u529f\u4e0e\u654f\u6377",
					"\u51a5\u60f3\u4e4b \u52a0\u7075\u529b\u4e0e\u6839\u9aa8",
					"\u8654\u8bda\u4e4b \u52a0\u7075\u529b\u4e0e\u654f\u6377",
					"\u5929\u547d\u3001\u6212\u5f8b\u3001\u6148\u60b2\u3001\u8d2a\u72fc\u3001\u684e\u688f\u3001\u8c1c\u56e2\u5168\u4e3a\u5e26\u7279\u6b8a\u5c5e\u6027\u7684\u5957\u88c5\u3002" };
			attributeLines = new String[] {
					"-\u5c5e\u6027\u4e0e\u6218\u6597\u4e4b\u7ae0-",
					" \u4eba\u7269\u5c5e\u6027\uff1a",
					"\u4eba\u7269\u7684\u5c5e\u6027\u5206\u81c2\u529b\u3001\u8eab\u6cd5\u3001\u8d44\u8d28\u3001\u7075\u529b\u3001\u6839\u9aa8\u3002",
					"\u81ea\u8eab\u80fd\u529b\u4e0e\u6280\u80fd\u7684\u5f3a\u5f31\u5168\u90e8\u7531\u5c5e\u6027\u51b3\u5b9a\uff0c\u6240\u4ee5\u5347\u7ea7\u52a0\u70b9\u662f\u5fc5\u4e0d\u53ef\u5c11\u7684\u6b65\u9aa4\u3002",
					"\u5176\u4e2d\u81c2\u529b\u4e0e\u653b\u51fb\u6709\u5173\uff0c\u8eab\u6cd5\u51b3\u5b9a\u4e86\u51fa\u624b\u7684\u901f\u5ea6\u548c\u95ea\u907f\u7387\u4e0e\u66b4\u51fb\u7387\uff0c\u8d44\u8d28\u51b3\u5b9a\u4e86\u9632\u5fa1\u548c\u6cd5\u672f\u7684\u4f24\u5bb3\uff0c\u7075\u529b\u7565\u5fae\u5f71\u54cd\u6cd5\u672f\u4f24\u5bb3\uff0c\u5f71\u54cd\u7a0b\u5ea6\u6839\u636e\u6cd5\u672f\u7684\u7b49\u7ea7\u548c\u6cd5\u672f\u7684\u57fa\u672c\u6548\u679c\u503c\u6765\u51b3\u5b9a\uff0c\u6839\u9aa8\u51b3\u5b9a\u4e86\u4eba\u7269\u7684\u751f\u547d\u503c\u3002",
					"\u5929\u6c14\uff1a",
					"\u5728\u4fee\u771f\u4eba\u7684\u4e16\u754c\u4e2d\u6cd5\u672f\u90fd\u662f\u5438\u53d6\u5927\u81ea\u7136\u7684\u80fd\u529b\u6765\u91ca\u653e\u7684\uff0c\u5e76\u4e14\u4e0d\u540c\u95e8\u6d3e\u7684\u6cd5\u672f\u53d6\u4e4b\u4e0d\u540c\u7684\u5143\u7d20\uff0c\u6240\u4ee5\u5f53\u51fa\u73b0\u96e8\u96ea\u5929\u6c14\u65f6\u5019\uff0c\u4e0d\u540c\u7c7b\u578b\u7684\u6280\u80fd\u4f1a\u53d7\u5230\u5f71\u54cd\u3002",
					"\u602a\u7269\uff1a",
					"\u4e0d\u5355\u5355\u6cd5\u672f\u6709\u4e0d\u540c\u7684\u5143\u7d20\u7ec4\u6210\uff0c\u81ea\u7136\u754c\u7684\u602a\u7269\u4e5f\u540c\u6837\u6709\u81ea\u5df1\u7684\u5143\u7d20\uff0c\u4e0d\u540c\u7c7b\u578b\u6280\u80fd\u5bf9\u540c\u4e00\u7cfb\u7684\u602a\u7269\u7167\u6210\u7684\u4f24\u5bb3\u4e5f\u4e0d\u540c\uff0c\u81ea\u7136\u7cfb\u6cd5\u672f\u5bf9\u6c34\u7cfb\u602a\u7269\u6709\u52a0\u6210\uff0c\u4f46\u662f\u5bf9\u706b\u7cfb\u7684\u602a\u7269\u4f24\u5bb3\u4f1a\u964d\u4f4e\u8bb8\u591a\u3002",
					"\u6cd5\u5b9d\uff1a",
					"\u4e0d\u540c\u4e8e\u5bf9\u88c5\u5907\u7684\u5c5e\u6027\u52a0\u6210\u6548\u679c\uff0c\u6cd5\u5b9d\u8fd8\u4f1a\u5bf9\u6280\u80fd\u7684\u6548\u679c\u7167\u6210\u5f71\u54cd\u3002",
					"BOSS\u6218\uff1a",
					"\u4e00\u822cBOSS\u6218\u4e2dBOSS\u90fd\u4f1a\u6709\u4e00\u4e9b\u7279\u6b8a\u9636\u6bb5\uff0c\u9700\u8981\u53c2\u7167\u6218\u6597\u63d0\u793a\u5b89\u6392\u6218\u672f\u624d\u80fd\u591f\u5f88\u597d\u7684\u6218\u80dc\u4ed6\u4eec\u3002" };
			// As the last section of chapter 1, its final page is the chapter's last page, where
			// paint draws the buff icon.
			statusLines = new String[] {
					" ",
					"-\u6218\u6597\u72b6\u6001\u4e4b\u7ae0-",
					"\u6218\u6597\u754c\u9762\u4e2d\u7684\u72b6\u6001\u680f\u662f\u8bb0\u5f55\u73a9\u5bb6\u548c\u602a\u7269\u8eab\u4e0a\u4e2d\u7684\u72b6\u6001\u3002",
					"\u4ee5\u4e0a\u56fe\u6807\u6240\u793a\u4f9d\u6b21\u662f\uff1a ",
					"\u4e2d\u6bd2\uff1a\u8be5\u5355\u4f4d\u6bcf\u56de\u5408\u6d88\u8017\u4e00\u6b21\u751f\u547d\u503c",
					"\u56de\u84dd\uff1a\u8be5\u5355\u4f4d\u6bcf\u56de\u5408\u589e\u52a0\u4e00\u6b21\u7075\u529b\u503c",
					"\u56de\u8840\uff1a\u8be5\u5355\u4f4d\u6bcf\u56de\u5408\u589e\u52a0\u4e00\u6b21\u751f\u547d\u503c",
					"\u65e0\u6cd5\u884c\u52a8\uff1a\u8be5\u5355\u4f4d\u672c\u6b21\u884c\u52a8\u53d6\u6d88",
					"\u7981\u9b54\uff1a\u8be5\u5355\u4f4d\u65e0\u6cd5\u91ca\u653e\u6280\u80fd",
					"\u51cf\u9632\uff1a\u8be5\u5355\u4f4d\u9632\u5fa1\u964d\u4f4e",
					"\u52a0\u9632\uff1a\u8be5\u5355\u4f4d\u9632\u5fa1\u589e\u52a0",
					"\u52a0\u653b\uff1a\u8be5\u5355\u4f4d\u653b\u51fb\u589e\u52a0",
					"\u51cf\u653b\uff1a\u8be5\u5355\u4f4d\u653b\u51fb\u51cf\u5c11",
					"\u52a0\u66b4\u51fb\uff1a\u8be5\u5355\u4f4d\u66b4\u51fb\u7387\u589e\u52a0",
					"\u51cf\u66b4\u51fb\uff1a\u8be5\u5355\u4f4d\u66b4\u51fb\u7387\u51cf\u5c11",
					"\u52a0\u95ea\u907f\uff1a\u8be5\u5355\u4f4d\u95ea\u907f\u7387\u589e\u52a0",
					"\u51cf\u95ea\u907f\uff1a\u8be5\u5355\u4f4d\u95ea\u907f\u7387\u51cf\u5c11",
					"\u65e0\u654c\uff1a\u8be5\u5355\u4f4d\u5bf9\u6240\u6709\u8d1f\u9762\u72b6\u6001\u548c\u4f24\u5bb3\u514d\u75ab" };
		}
		switch (chapter) {
			case 0: {
				String[] ts = GameUtil.split(GameConfig.aboutText,
						"\r\n");
				// Has one slot more than the split lines, with an empty entry at index 0. An empty
				// entry counts as zero rows here and draws nothing in paint, so it takes no space.
				String[] s2 = new String[ts == null ? 1 : ts.length + 1];
				s2[0] = "";

				for (int i = 1; i < s2.length; i++)
					s2[i] = ts[i - 1];
				// Without about text, a fixed one-page fallback is shown instead of s2.
				if (ts == null)
					pages = new String[][] { new String[] { "关于我们",
							"应用名称:", "xxxx", "  ", " ", " ", "  ", "  ", " " } };
				else
					pages = new String[][] { s2 };
				titleBar.setSelected(0);
				break;
			}
			case 1: {
				pages = new String[][] { introLines, basicLines, systemLines,
						equipmentLines, attributeLines, statusLines };
				titleBar.setSelected(1);
				break;
			}
			case 2: {
				pages = new String[][] { basicLines, systemLines, equipmentLines,
						attributeLines };
				titleBar.setSelected(2);
				break;
			}
			default:
				break;
		}
		contentHeight = 3200;
		{
			/** define the total lines inside each mirror **/
			int totalLines = 0;
			/** get the string width of one wide character **/
			int lineWidth = GameUtil.font.stringWidth("啊");
			/** get the string height of each line **/
			lineHeight = GameUtil.font.getHeight();
			/** number of characters that fit in one line **/
			int linePerPart = 210 / lineWidth;
			/** get the total lines displayed in each screen **/
			linesPerPage = contentHeight / lineHeight;
			/** pages of each mirror **/
			pageLineCounts = new int[pages.length];
			/** total lines of each mirror **/
			rowCounts = new int[pages.length];
			// For each section, an entry needs its length divided by linePerPart rows, rounded up,
			// and the section's rows divided by linesPerPage give its pages, also rounded up. With
			// a 12-pixel wide character and a 16-pixel line, linePerPart is 210/12 = 17 and
			// linesPerPage is 3200/16 = 200. A 35-character entry then takes 3 rows, a
			// 34-character one 2, and 250 rows make 2 pages.
			for (int i = 0; i < pages.length; i++) {
				/** reset the total lines inside each mirror data **/
				totalLines = 0;
				// pageLineCounts was just allocated, so this is the first write for the section.
				pageLineCounts[i] = 0;
				/** calculate the total lines inside each mirror **/
				for (int j = 0; j < pages[i].length; j++) {

					/** calculate the lines for each entry, rounded up **/
					int tps = (pages[i][j].length() % linePerPart == 0) ? pages[i][j]
							.length()
							/ linePerPart
							: pages[i][j].length() / linePerPart + 1;

					/** append the line count by adding the lines of each entry **/
					totalLines += tps;

					/** record total line for each mirror **/
					rowCounts[i] += (pages[i][j].length() % linePerPart == 0) ? pages[i][j]
							.length()
							/ linePerPart
							: pages[i][j].length() / linePerPart + 1;
				}
				// Runs once per section but always reads section 0, so after the loop lineCount is
				// the row count of the first section.
				lineCount = rowCounts[0];
				/** record the total pages for each mirror **/
				pageLineCounts[i] += (totalLines % linesPerPage == 0) ? totalLines
						/ linesPerPage
						: totalLines / linesPerPage + 1;
				/** record the total pages for each chapter **/
				totalPages += pageLineCounts[i];
			}
		}
	}

	/**
	 * Number of rows the scroll bar covers; paint sets it from rowCounts, and handleKey bounds the
	 * cursor by it.
	 */
	public int lineCount;
	/**
	 * Wrapped row count of each section, summed over its entries in loadChapter.
	 */
	public int[] rowCounts = null;

	/**
	 * Draws the frame, then the section that holds pageIndex, then the page number, back label,
	 * optional buff icon, title bar and scroll bar. The bars come last so they sit above the text.
	 */
	public final void paint(Graphics g) {

		Game.sharedCache.drawFrame(g, 0, 0, 240, 320);
		g.setColor(0xffffff);
		// Text starts 43 pixels down, shifted by the scroll offset.
		int cy = 43 + scrollOffset;
		int totalCount = 0;

		int index1 = 0, index2 = 0;

		// find the mirror containing the current page
		for (index1 = 0; index1 < pages.length; index1++)
		{
			// Adds section page counts until the sum reaches pageIndex + 1, then subtracts the
			// last one, leaving totalCount as the pages before the found section. With counts {1,
			// 2, 1} and pageIndex 2, the sum hits 3 at section 1, so totalCount becomes 1 and
			// section 1 is drawn.
			if ((totalCount += pageLineCounts[index1]) >= pageIndex + 1) {
				totalCount -= pageLineCounts[index1];
				break;
			}
		}
		g.setFont(GameUtil.font);
		// Clips text to the rows below the title area and above pixel 280, so lines scrolled out
		// of view are not drawn over the footer.
		g.setClip(10, lineHeight * 2, 240, 280-lineHeight*2);
		// Moves the section up one page height for each earlier page of the same section. In the
		// example above, page 2 is the second page of section 1, so the text starts linesPerPage
		// rows higher.
		int cyy = cy - (pageIndex - totalCount) * linesPerPage * lineHeight;
		String text = null;
		// Wraps at 200 pixels using a wide character's width, while loadChapter counts rows at 210
		// pixels.
		int charsInHang = 200 / g.getFont().stringWidth("上");

		for (index2 = 0; index2 < pages[index1].length; index2++) {
			String word = pages[index1][index2];
			int step = word.length() / charsInHang;
			// With 10 characters per row, a 20-character entry gives step 1 and draws two rows,
			// and a 21-character entry gives step 2 and three rows. An empty entry gives step -1,
			// so the loop draws nothing.
			if (word.length() % charsInHang == 0)
				step = step - 1;
			/** draw the string inside each width limit **/
			for (int indxx = 0; indxx < step + 1; indxx++) {
				// Takes the next charsInHang characters, ending early at the end of the entry on
				// the last row.
				text = word
						.substring(indxx * charsInHang, (word.length() < indxx
								* charsInHang + charsInHang) ? word.length()
								: indxx * charsInHang + charsInHang);
				g.drawString(text, 10, cyy, 0);
				cyy += lineHeight;
			}
		}
		// Restores the full-screen clip so the footer below 280 can be drawn.
		g.setClip(0, 0, 240, 320);
		g.drawString(pageIndex + 1 + "" + "/" + totalPages, 100, 320
				- lineHeight - 5, 0);// 画页码

		g.drawString("返回", 210, 310, Graphics.BOTTOM | Graphics.RIGHT);
		/** on the last page, show the buff icons **/
		if (pageIndex == totalPages - 1 && GameScreen.state != 3) {
			// Shown only on the last page and when GameScreen.state is not 3.
			if (buffIcon == null)
				buffIcon = GameUtil.loadImage("/res/fight/buffIcon.png");
			// Placed under the title bar and moved by scrollOffset, so it scrolls with the text.
			g.drawImage(buffIcon, 10, titleBar.height + (scrollOffset + lineHeight),
					0);
		}
		// Indexed by page number; the row count less 10 sets the scroll range for the bar and the
		// cursor bound in handleKey.
		lineCount = rowCounts[pageIndex] - 10;
		scrollBar.setCount(lineCount);
		scrollBar.setIndex(cursor);
		scrollBar.setVisible(true);
		titleBar.paint(g);
		scrollBar.paint(g);
	}

	// This method is used to release all the resources.
	public final void release() {
		// Drops the text and UI references and asks for a collection. titleBar and scrollBar are
		// null afterwards, so paint and loadChapter need a new instance.
		pages = null;
		pageLineCounts = null;
		introLines = null;
		basicLines = null;
		systemLines = null;
		equipmentLines = null;
		attributeLines = null;
		titleBar = null;
		scrollBar = null;
		System.gc();
	}

	/**
	 * Scroll position in rows, shown as the scroll bar index; handleKey moves it only within 0 to
	 * lineCount + 2.
	 */
	public int cursor;

	/**
	 * Applies one key code and returns 1 for key 18 so the caller can leave the view, or -1
	 * otherwise. Codes 13 and 14 scroll one row, while 15 and 16 flip pages with wrap-around and
	 * reset scrolling.
	 */
	public final int handleKey(int keyCode) {
		int gotoFlag = -1;
		switch (keyCode) {
		case 13: {
			if (cursor > 0) {
				cursor--;
				// Scrolling up moves the text down by one row.
				scrollOffset += lineHeight;
			}
			break;
		}
		case 14: {
			// Lets the cursor go two rows past lineCount.
			if (cursor < lineCount + 2) {
				cursor++;
				scrollOffset -= lineHeight;
			}
			break;
		}
		case 15: {
			cursor = 0;
			// From page 0, this makes the next line give totalPages - 1, so backing up wraps to
			// the last page. pageIndex is at least 1 before the subtraction, so the modulo never
			// sees a negative value.
			if (pageIndex == 0)
				pageIndex = totalPages;
			pageIndex = (pageIndex - 1) % totalPages;
			scrollOffset = 0;
			break;
		}

		case 16: {
			cursor = 0;
			// Going forward wraps to 0 after the last page: with 3 pages, page 2 goes to 0.
			pageIndex = (pageIndex + 1) % totalPages;

			scrollOffset = 0;
			break;
		}
		case 18: {
			scrollOffset = 0;
			cursor = 0;
			// This is the only exit signal; scroll state is cleared first so the view reopens
			// unscrolled.
			gotoFlag = 1;
			break;
		}
		default:
			break;
		}

		return gotoFlag;
	}
}
