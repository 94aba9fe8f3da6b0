/*
 * Shows a text page read from a resource file, with a list of numbered variants whose selection
 * opens another page, plus a small menu, on a full-screen canvas. startApp shows the canvas and
 * starts the worker thread. The canvas repaints without pause and records key presses as flags;
 * the worker polls those flags, loads pages and changes the shared fields that paint reads. The
 * first paint measures the screen and sets nahalo_laad, and the worker does nothing until then.
 * Clearing refreh_th asks the worker to reload: it rereads the saved page name, colours and page
 * file, rebuilds the lists and sets refreh_th again.
 */
package g;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class game extends MIDlet {
	
    public int zona;
    public int zona_th = 1;
    
    public Display dis;

    public volatile boolean key0, key1, key2, key3, key4, key5, key6, key7, key8, key9, star, pound, hiftl, hiftp = false;
    /**
     * A key acts only while both its pressed flag and its _mojn flag are true. The handler clears
     * _mojn and keyReleased sets it again, so holding a key gives one step per press, not one per
     * loop pass. The worker reads _mojn first: keyReleased clears the pressed flag before it sets
     * _mojn, so a release is never taken for a second press.
     */
    public volatile boolean key0_mojn = true, key1_mojn = true, key2_mojn = true, key3_mojn = true, key4_mojn = true, key5_mojn = true, key6_mojn = true, key7_mojn = true, key8_mojn = true, key9_mojn = true;
    public volatile boolean star_mojn = true, pound_mojn = true;
    /**
     * Every _mojn flag starts true, so each key acts on its first press and then once a press.
     */
    public volatile boolean hiftl_mojn = true, hiftp_mojn = true;
  
   
    /**
     * hir_ekr is the width used for wrapping and can be changed from the menu; vis_ekr is the
     * screen height; hir_sim is the width of one wide glyph, used as the width of every character;
     * vis_sim is the line height.
     */
    public int hir_ekr,  vis_ekr, hir_sim, vis_sim;
    /**
     * Set once by the first paint after the screen is measured; the worker waits for it before its
     * first load.
     */
    public volatile boolean nahalo_laad = false;
    /**
     * True while loaded content is ready to draw; the worker clears it to ask for a reload and
     * sets it when the load ends.
     */
    public boolean refreh_th = false;
    /**
     * Name of the current page: the page file is "/" + this + ".txt", and record 1 of the record
     * store keeps it between runs.
     */
    public String na_kakoy_str = "index";
    /**
     * Three RGB parts each, read from /color.txt on every load.
     */
    public int[] color_text;
    public int[] color_bg;
    /**
     * url and name are filled in pairs from the page file and share indexes; vec_zast holds the
     * page text already wrapped into screen rows.
     */
    public Vector url, name, vec_zast;
    /**
     * Rows per screen: the screen height in rows minus one, so the bottom row is left for the soft
     * key bar.
     */
    public int skoko_str_na_ekr_vlazit = 0;
    /**
     * Current page of the text, counted from 1; skoko_vsego_str is the page count.
     */
    public int str_na_str = 1;
    public int skoko_vsego_str;
    public boolean pokaz_url = false;
    /**
     * Index of the last variant, url.size() - 1, so -1 means the page has none.
     */
    public int skoko_url;
    public int tekuh_url = 0;
    /**
     * Set by paint when a reload begins during a frame; content is not drawn again until the
     * worker's next finished load clears it.
     */
    public boolean nada_obnov = false;
    /**
     * Load progress in percent, shown by paint while refreh_th is false.
     */
    public int loaded = 0;
    /**
     * Labels drawn over the left and right soft keys; the worker changes them to match the view.
     */
    public String vibor = "Выбор";
    public String menu_nadposy = "Меню";
    public boolean pokaz_menu = false;
    /**
     * Index of the shown menu item, kept in 0..3 by keys 4 and 6.
     */
    public int cursor = 0;
    public String[] menu = new String[4];
    /**
     * smena_time and smena_coo drive the arrow animation in the menu: smena_coo counts 0..15 and
     * pushes the arrows outward.
     */
    public long smena_time = System.currentTimeMillis();
    public int smena_coo = 0;
    /**
     * Index into ekr_r chosen on the screen-width menu item; it wraps within 0..6.
     */
    public int cursor_po_ekr = 0;
    public int[] ekr_r = new int[7];
    /**
     * Width of the real screen, kept so the menu can restore hir_ekr after a preset width was
     * chosen.
     */
    public int vash_ekran;
    /**
     * Left and right menu arrows; the worker blanks one when the cursor is at that end.
     */
    public String stl, stp;

    public game() {
        this.stl = "<";
        this.stp = ">";
        this.dis = Display.getDisplay(this);
        this.menu[0] = "Навигация";
        this.menu[1] = "Коррекцыя экрана";
        this.menu[2] = "О программе";
        this.menu[3] = "Выход";
        
        // Seven preset wrap widths offered on the screen-width menu item; cursor_po_ekr moves over
        // indexes 0..6 and wraps around.
        this.ekr_r[0] = 128;
        this.ekr_r[1] = 176;
        this.ekr_r[2] = 208;
        this.ekr_r[3] = 240;
        this.ekr_r[4] = 320;
        this.ekr_r[5] = 352;
        this.ekr_r[6] = 360;        
    }

    /**
     * The canvas is shown before the worker starts, and the worker waits for nahalo_laad, which
     * only the canvas's first paint sets.
     */
    public void startApp() {
        canvass canvas = new canvass(this);
        this.dis.setCurrent(canvas);
        th th1 = new th(this);
        th1.start();
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }

    /**
     * Full-screen canvas that draws from the shared fields and turns key events into flags for the
     * worker.
     */
    static class canvass extends Canvas {
        private final game owner;

        canvass(game owner) {
            this.owner = owner;
            setFullScreenMode(true);
        }
        public int[] pixelArray;

        /**
         * Draws in layers: page rows, then the variant view over them, the black bottom bar, the
         * menu over everything, the soft key labels, and lastly the loading screen when no content
         * is ready. It ends with repaint(), so frames follow one another without pause.
         */
        public void paint(Graphics g) {
            g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            // Начальная инициализация 
            // ------------------------------------------------------------------------------------------
            if (!owner.nahalo_laad) {
                // Measured only on the first frame, from its clip; later changes to hir_ekr come
                // from the menu, while vash_ekran keeps this value.
                owner.hir_ekr = g.getClipWidth();
                owner.vis_ekr = g.getClipHeight();
                owner.vash_ekran = g.getClipWidth();
                // Every character is counted as wide as this glyph, so wrapping works on character
                // counts times this width.
                owner.hir_sim = g.getFont().stringWidth("ш");
                owner.vis_sim = g.getFont().getHeight();

                // With a height of 320 and a line height of 16 this gives 320 / 16 - 1 = 19 rows
                // per screen.
                owner.skoko_str_na_ekr_vlazit = owner.vis_ekr / owner.vis_sim - 1;
                owner.nahalo_laad = true;
            }
            // The worker replaces these lists on each load, so a frame draws from the ones it began
            // with.
            Vector vec_zast = owner.vec_zast;
            Vector name = owner.name;
            // Чистим фон 
            g.setColor(0, 0, 0);
            // Clears the whole clip to black, so the loading screen and the content both start
            // from a blank frame.
            g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
            // Если ТРЕД отработал, рисуем чего нужно показать

            if (owner.refreh_th && !owner.nada_obnov) {
                // Рисуем фон
                g.setColor(owner.color_bg[0], owner.color_bg[1], owner.color_bg[2]);
                g.fillRect(0, 0, owner.vash_ekran, owner.vis_ekr);

                // Считаем что показать, с какой по какую на страницу, если више одной страницы.
                int s_kakoy_stroki = owner.str_na_str * owner.skoko_str_na_ekr_vlazit - owner.skoko_str_na_ekr_vlazit;
                // Page n covers rows (n - 1) * rows to n * rows inclusive: with 19 rows, page 2 is
                // rows 19..38, and row 38 is drawn again as the first row of page 3.
                int po_kaku_stroku = owner.str_na_str * owner.skoko_str_na_ekr_vlazit;

                g.setColor(owner.color_text[0], owner.color_text[1], owner.color_text[2]);
                // Рисуем строки текста
                int smehenie = 0;
                // The range holds one row more than fit; that last row falls on the bottom bar.
                for (int i = s_kakoy_stroki; i <= po_kaku_stroku; i++) {
                    // Rows past the end of the text are skipped, so the last page may be short.
                    if (i == 0 || i < vec_zast.size()) {
                        g.drawString((String)vec_zast.elementAt(i), 0, smehenie, Graphics.LEFT | Graphics.TOP);
                        smehenie = smehenie + owner.vis_sim;
                    }
                }
                // Показ урла на весь экран
                if (owner.pokaz_url) {
                    // Закрашиваем весь экран.
                    g.setColor(owner.color_bg[0], owner.color_bg[1], owner.color_bg[2]);
                    g.fillRect(0, 0, owner.vash_ekran, owner.vis_ekr);
                    // Рисуем урл на весь экран.
                    g.setColor(owner.color_text[0], owner.color_text[1], owner.color_text[2]);
                    // -----
                    String slovo = "";
                    String text_zastav = "";
                    String proverohna = "";
                    String stroka = "";
                    // Eight spaces are added after the name, which already ends in twelve from the
                    // parser, so the last character is a space and the wrap below closes its last
                    // line in the space branch.
                    text_zastav = (String) name.elementAt(owner.tekuh_url) + "        ";
                    Vector vec_zast_rr = new Vector();
                    //-----            
                    int skoko_strok = 0;
                    // Wraps the variant name with the same rules the worker uses for the page
                    // text; a name line holds as many characters as fit in hir_ekr - 5.
                    for (int i = 0; i < text_zastav.length(); i++) {

                        slovo = slovo + text_zastav.substring(i, i + 1);
                        if (text_zastav.substring(i, i + 1).equals(" ")) {
                            proverohna = stroka + slovo;
                            if (owner.hir_sim * proverohna.length() > owner.hir_ekr - 5) {
                                skoko_strok++;                                
                                vec_zast_rr.addElement(stroka);
                                    stroka = slovo;
                                    slovo = "";
                            } else {
                                stroka = stroka + slovo;
                                slovo = "";
                                if (i == text_zastav.length() - 1) {
                                    skoko_strok++;
                                    vec_zast_rr.addElement(stroka);
                                }
                            }
                        } else {
                            if (owner.hir_sim * slovo.length() > owner.hir_ekr - 5) {
                                if (!stroka.equals("")) {
                                    skoko_strok++;
                                    vec_zast_rr.addElement(stroka);
                                    stroka = "";
                                }
                                skoko_strok++;                                
                                vec_zast_rr.addElement(slovo + " -");                                
                                slovo = "";
                            }
                            if (i == text_zastav.length() - 1) {
                                stroka = stroka + slovo;
                                skoko_strok++;
                                vec_zast_rr.addElement(stroka );                                
                            }
                        }
                    }
                    // Рисуем инфу по варианту
                    int infa_v = owner.tekuh_url + 1;
                    int infa_v2 = owner.skoko_url + 1;
                    g.drawString("Вариант "+infa_v+"/"+infa_v2, 0, 0, Graphics.LEFT | Graphics.TOP);                        
                    // The wrapped name starts one row down, under the heading line.
                    int peredvij = owner.vis_sim;
                    for (int i = 0; i < vec_zast_rr.size(); i++) {
                        g.drawString((String)vec_zast_rr.elementAt(i), 0, peredvij, Graphics.LEFT | Graphics.TOP);
                        peredvij = peredvij + owner.vis_sim;
                    }
                }
                // Рисуем бар нижний   
                g.setColor(0, 0, 0);
                // The black bar covers the last text row, which skoko_str_na_ekr_vlazit kept free.
                g.fillRect(0, owner.vis_ekr - owner.vis_sim, owner.vash_ekran, owner.vis_sim);
                // White is the colour for the menu text and the soft key labels drawn after this.
                g.setColor(255, 255, 255);
                // Рисуем меню
                if (owner.pokaz_menu) {
                    // Очистка экрана                    
                    g.setColor(0, 0, 0);
                    g.fillRect(0, 0, owner.vash_ekran, owner.vis_ekr);
                    g.setColor(255, 255, 255);
                    // Arrows sit half the item's estimated width from the centre, plus one glyph
                    // for the left one, plus the animated offset. For "Выход" (5 chars), a width
                    // of 128 and a glyph width of 6: left at 64 - 15 - 6 - smena_coo = 43 -
                    // smena_coo, right at 64 + 15 + smena_coo = 79 + smena_coo.
                    g.drawString(owner.stl, owner.hir_ekr / 2 - (owner.menu[owner.cursor].length()) * (owner.hir_sim / 2) - owner.hir_sim - owner.smena_coo, 0, Graphics.HCENTER | Graphics.TOP);
                    g.drawString(owner.menu[owner.cursor], owner.hir_ekr / 2, 0, Graphics.HCENTER | Graphics.TOP);
                    g.drawString(owner.stp, owner.hir_ekr / 2 + (owner.menu[owner.cursor].length()) * (owner.hir_sim / 2) + owner.smena_coo, 0, Graphics.HCENTER | Graphics.TOP);
                    // Each menu item has its own fixed help lines, starting three rows down.
                    if (owner.cursor == 0) {
                        g.drawString("переход между текстом и ", 0, owner.vis_sim * 3, Graphics.LEFT | Graphics.TOP);
                        g.drawString("вариантами - левый софт", 0, owner.vis_sim * 4, Graphics.LEFT | Graphics.TOP);
                        g.drawString("Смотреть текст и ", 0, owner.vis_sim * 5, Graphics.LEFT | Graphics.TOP);
                        g.drawString("варианты - 2,8", 0, owner.vis_sim * 6, Graphics.LEFT | Graphics.TOP);
                        g.drawString("Выбор варианта - 5", 0, owner.vis_sim * 7, Graphics.LEFT | Graphics.TOP);
                    }

                    if (owner.cursor == 1) {
                        g.drawString("Просмотр - 2,8", 0, owner.vis_sim * 3, Graphics.LEFT | Graphics.TOP);
                        g.drawString("Выбор - 5", 0, owner.vis_sim * 4, Graphics.LEFT | Graphics.TOP);
                        g.drawString("Свой екран - 1", 0, owner.vis_sim * 5, Graphics.LEFT | Graphics.TOP);
                        g.setColor(0, 255, 0);
                        // The preset width that key 5 would apply, drawn in green.
                        g.drawString("" + owner.ekr_r[owner.cursor_po_ekr], 0, owner.vis_sim * 6, Graphics.LEFT | Graphics.TOP);
                        g.setColor(255, 255, 255);
                    }
                    if (owner.cursor == 2) {
                        g.drawString("Все права защищены", 0, owner.vis_sim * 3, Graphics.LEFT | Graphics.TOP);
                        g.drawString("http://site.example", 0, owner.vis_sim * 4, Graphics.LEFT | Graphics.TOP);
                    }
                    if (owner.cursor == 3) {
                        g.drawString("Выйти, нажмите  - 5", 0, owner.vis_sim * 3, Graphics.LEFT | Graphics.TOP);
                    }
                }
                // The right label starts four glyph widths from the right edge of the wrap width.
                g.drawString(owner.vibor, 0, owner.vis_ekr - owner.vis_sim, Graphics.LEFT | Graphics.TOP);
                g.drawString(owner.menu_nadposy, owner.hir_ekr - (owner.hir_sim * 4), owner.vis_ekr - owner.vis_sim, Graphics.LEFT | Graphics.TOP);

                // refreh_th was true when this branch began, so this only holds if the worker
                // started a reload during the frame.
                if (!owner.refreh_th) {
                    owner.nada_obnov = true;
                }
            }
            // While no content is ready the loading screen covers the whole frame, whatever was
            // drawn above.
            if (!owner.refreh_th) {

                g.setColor(0, 0, 0);
                g.fillRect(0, 0, owner.hir_ekr, owner.vis_ekr);
                g.setColor(255, 255, 255);
                g.drawString("Загрузка "+owner.loaded+"%", 10, 10, Graphics.LEFT | Graphics.TOP);
            }

            // Asks for the next frame at once, so the canvas redraws continuously.
            repaint();
        }


        /**
         * -6 sets hiftl and -7 sets hiftp. The help text calls the key that switches to variants
         * the left soft key.
         */
        public void keyPressed(int keyCode) {

            // Only sets a flag; the worker acts on it. Key codes not listed are ignored.
            switch (keyCode) {
                case KEY_NUM0:
                    owner.key0 = true;
                    break;
                case KEY_NUM1:
                    owner.key1 = true;
                    break;
                case KEY_NUM2:
                    owner.key2 = true;
                    break;
                case KEY_NUM3:
                    owner.key3 = true;
                    break;
                case KEY_NUM4:
                    owner.key4 = true;
                    break;
                case KEY_NUM5:
                    owner.key5 = true;
                    break;
                case KEY_NUM6:
                    owner.key6 = true;
                    break;
                case KEY_NUM7:
                    owner.key7 = true;
                    break;
                case KEY_NUM8:
                    owner.key8 = true;
                    break;
                case KEY_NUM9:
                    owner.key9 = true;
                    break;
                case KEY_POUND:
                    owner.pound = true;
                    break;
                case KEY_STAR:
                    owner.star = true;
                    break;
                case -6:
                    owner.hiftl = true;
                    break;
                case -7:
                    owner.hiftp = true;
                    break;
            }

        }

        /**
         * Clears the pressed flag and then allows the next press, in that order.
         */
        public void keyReleased(int keyCode) {
            switch (keyCode) {
                case KEY_NUM0:
                    owner.key0 = false;
                    owner.key0_mojn = true;
                    break;
                case KEY_NUM1:
                    owner.key1 = false;
                    owner.key1_mojn = true;
                    break;
                case KEY_NUM2:
                    owner.key2 = false;
                    owner.key2_mojn = true;
                    break;
                case KEY_NUM3:
                    owner.key3 = false;
                    owner.key3_mojn = true;
                    break;
                case KEY_NUM4:
                    owner.key4 = false;
                    owner.key4_mojn = true;
                    break;
                case KEY_NUM5:
                    owner.key5 = false;
                    owner.key5_mojn = true;
                    break;
                case KEY_NUM6:
                    owner.key6 = false;
                    owner.key6_mojn = true;
                    break;
                case KEY_NUM7:
                    owner.key7 = false;
                    owner.key7_mojn = true;
                    break;
                case KEY_NUM8:
                    owner.key8 = false;
                    owner.key8_mojn = true;
                    break;
                case KEY_NUM9:
                    owner.key9 = false;
                    owner.key9_mojn = true;
                    break;
                case KEY_POUND:
                    owner.pound = false;
                    owner.pound_mojn = true;
                    break;
                case KEY_STAR:
                    owner.star = false;
                    owner.star_mojn = true;
                    break;
                case -6:
                    owner.hiftl = false;

                    owner.hiftl_mojn = true;
                    break;
                case -7:
                    owner.hiftp = false;
                    owner.hiftp_mojn = true;
                    break;
            }

        }
    }

    /**
     * Worker that loads the current page when refreh_th is false and, while content is ready,
     * turns key flags into state changes. Its loop never sleeps; it polls the flags on each pass.
     */
    static class th extends Thread {
        
        private final game owner;
        /**
         * Stream of the current page file, opened again on each load.
         */
        public InputStream is2;        
        /**
         * Raw text of the current page, rebuilt on each load.
         */
        public String newstrings2;
        th(game owner) {
            this.owner = owner;
            this.newstrings2 = "";
        }

        public void run() {
            while (true) {
                // -------------------------------------------------------------------------------------------
                if (!owner.refreh_th && owner.nahalo_laad) {
                    // Load phase: runs once per reload request, after the first paint has measured
                    // the screen.
                    owner.loaded = 1;
                    // ЧТЕНИЕ из RS НАЙСТРОЕК
                    // +++++++++++++++++++++++++++++++++++++++++++++++++++++
                    try {
                        //open database
                        RecordStore rec = RecordStore.openRecordStore("game", true);                        
                        // On the first run the store is empty, so "index" is added; as the first
                        // record it gets id 1, which the next line reads.
                        int skoko_zap = rec.getNumRecords();
                        if (skoko_zap == 0) {
                            rec.addRecord("index".getBytes(), 0, "index".length());
                        }                    
                        // Record 1 holds the last page chosen, so the app reopens it on the next
                        // start.
                        owner.na_kakoy_str = new String(rec.getRecord(1)); 
                        //close database
                        rec.closeRecordStore();
                    } catch (RecordStoreException ex) {
                        // If the store fails, na_kakoy_str keeps its previous value and the load
                        // goes on with it.
                        ex.printStackTrace();
                    }
                    // ++++++++++++++++++++++++++++++++++++++++++++++++++++                    
                    owner.loaded = 20;
                    // ЧТЕНИЕ ИЗ color.txt
                    // ++++++++++++++++++++++++++++++++++++++++++++++++++++
                    InputStream is = this.getClass().getResourceAsStream("/color.txt");
                    String newstrings = "";

                    try {
                        // The buffer is sized from available(), and the read loop below fills at
                        // most that many bytes.
                        byte[] buffer = new byte[is.available()];
                        int res = is.available();

                        // A read may return only part of the data, so each one goes on where the last
                        // one ended.
                        for (int i = 0, n = 0; i < res && n >= 0; i += n) {
                            n = is.read(buffer, i, res - i);
                        }

                        newstrings = new String(buffer, "UTF-8");
                        is.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                    // +++++++++++++++++++++++++++++++++++++++++++++++++++++
                    owner.color_text = new int[3];
                    owner.color_bg = new int[3];
                    // The file starts with six three-digit fields: text R, G, B, then background
                    // R, G, B. "255255255000000128" gives white text on a dark blue background.
                    owner.color_text[0] = Integer.parseInt(newstrings.substring(0, 3));
                    owner.color_text[1] = Integer.parseInt(newstrings.substring(3, 6));
                    owner.color_text[2] = Integer.parseInt(newstrings.substring(6, 9));
                    owner.color_bg[0] = Integer.parseInt(newstrings.substring(9, 12));
                    owner.color_bg[1] = Integer.parseInt(newstrings.substring(12, 15));
                    owner.color_bg[2] = Integer.parseInt(newstrings.substring(15, 18));
                    // +++++++++++++++++++++++++++++++++++++++++++++++++++++
                    owner.loaded = 35;
                    // ЧТЕНИЕ ИЗ файла с тегами
                    // ++++++++++++++++++++++++++++++++++++++++++++++++++++
                    try {
                        // With na_kakoy_str "index" the resource read is "/index.txt".
                        is2 = this.getClass().getResourceAsStream("/" + owner.na_kakoy_str + ".txt");
                        owner.loaded = 45;
                        byte[] buffer2 = new byte[is2.available()];
                        owner.loaded = 50;
                        int res2 = is2.available();

                        for (int i = 0, n = 0; i < res2 && n >= 0; i += n) {
                            n = is2.read(buffer2, i, res2 - i);
                        }
                        // The page file is decoded as UTF-8, so it may hold Cyrillic text.
                        this.newstrings2 = new String(buffer2, "UTF-8");
                        buffer2 = null;
                        is2.close();                        
                        is2.reset();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                    // ++++++++++++++++++++++++++++++++++++++++++++++++++++                    

                    //***********ПИЛЮ строки******************
                    // !!!!!!!!!убираем конецстрок!!!!!!!!!!!!!
                    // CR and LF both become spaces, so the file is parsed and wrapped as one line.
                    this.newstrings2 = this.newstrings2.replace('\r', ' ');
                    this.newstrings2 = this.newstrings2.replace('\n', ' ');
                    
                    // i walks the page text one character at a time, starting at -1 because the
                    // loop increments before reading.
                    int i = -1;
                    boolean cikl = true;
                    String bukva = "";
                    owner.url = new Vector();
                    owner.name = new Vector();
                    String text_na_str = "";

                    // Scans until a character 'f' is met outside a value; characters other than t,
                    // s, l and f outside values are passed over.
                    while (cikl) {
                        i++;
                         bukva = this.newstrings2.substring(i, i + 1);

                        // ВКЛЮЧАЕМ АЛГОРИТМ ПИЛЫ ТЕГОВ
                        // +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
                        if (bukva.equals("t") || bukva.equals("s") || bukva.equals("l")) {
                            // A letter t, s or l opens a value that runs up to the next
                            // apostrophe; the character right after the letter is its first
                            // character.
                            String hto = bukva;
                            i++;
                            boolean cc = true;
                            String text_ww = "";
                            String text_bukva = "";
                            // ПИЛЮ ТЕКУЩИЙ ТЕГ ДО КОНЦА ТЭГА -
                            // ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
                            while (cc) {
                                // The value ends at the first apostrophe, so a value cannot
                                // contain one.
                                text_bukva = this.newstrings2.substring(i, i + 1);                                
                                if (text_bukva.equals("'")) {
                                    cc = false;
                                    if (hto.equals("t")) {
                                        // Only one text is kept: a later t value replaces an
                                        // earlier one. Ten spaces are added after it.
                                        text_na_str = text_ww + "          ";
                                    }
                                    if (hto.equals("s")) {
                                        // The k-th s value and the k-th l value form variant k:
                                        // paint shows name k and key 5 opens url k.
                                        owner.url.addElement(text_ww);
                                    }
                                    if (hto.equals("l")) {
                                        // Twelve spaces are added so the wrapped name ends with a
                                        // space.
                                        owner.name.addElement(text_ww + "            ");
                                    }
                                } else {
                                    text_ww = text_ww + this.newstrings2.substring(i, i + 1);
                                }
                                // This also steps past the closing apostrophe, and the outer loop
                                // steps once more, so the character right after the apostrophe is
                                // not checked as a letter.
                                i ++;
                            }
                            // ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
                        }                       
                        // +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++

                        if (bukva.equals("f")) {
                            // Ends the scan; everything after the first such 'f' is left unread.
                            cikl = false;
                        }
                    }
                    owner.loaded = 70;
                    //------------------                    
                    String slovo = "";
                    String text_zastav = "";
                    String proverohna = "";
                    String stroka = "";

                    // Text of the last t value, or empty if the page has none, which gives no
                    // rows.
                    text_zastav = text_na_str;
                    // A new list is built while paint keeps drawing from the one it copied at the
                    // start of its frame.
                    owner.vec_zast = new Vector();
                    int skoko_strok = 0;
                    // Разбиваем текст на строки по ширине экрана
                    for (i = 0; i < text_zastav.length(); i++) {
                        slovo = slovo + text_zastav.substring(i, i + 1);
                        if (text_zastav.substring(i, i + 1).equals(" ")){                        
                            proverohna = stroka + slovo;
                            // With a glyph width of 6 and a wrap width of 128 the limit is 123, so
                            // a line holds 20 characters (120) and a 21st (126) starts a new line.
                            if (owner.hir_sim * proverohna.length() > owner.hir_ekr - 5) {
                                skoko_strok++;
                                owner.vec_zast.addElement(stroka);
                                    stroka = slovo;
                                    slovo = "";
                            } else {
                                stroka = stroka + slovo;
                                slovo = "";
                                if (i == text_zastav.length() - 1) {
                                    skoko_strok++;
                                    owner.vec_zast.addElement(stroka);                                    
                                }
                            }
                        } else {
                            // Если слово длинное                        
                            if (owner.hir_sim * slovo.length() > owner.hir_ekr - 5) {                            
                                // A word wider than a line is cut: the current line is closed
                                // first, then the piece that fills a line is added alone.
                                if (!stroka.equals("")) {
                                    skoko_strok++;
                                    owner.vec_zast.addElement(stroka);
                                    stroka = "";
                                }
                                skoko_strok++;
                                // The cut piece ends in " -" to show that the word goes on in the
                                // next row.
                                owner.vec_zast.addElement(slovo + " -");                                
                                slovo = "";
                            }
                            // The last line is only added here if the text ends without a space;
                            // the padding from the parser makes it end with one.
                            if (i == text_zastav.length() - 1) {
                                stroka = stroka + slovo;
                                skoko_strok++;
                                owner.vec_zast.addElement(stroka );                                
                            }
                        }
                    }
                    // ++++++++++++++++++++++++++++++++++++++++++++++++++++                    

                    owner.loaded = 100;
                    // The row count sets the page count; with 19 rows per screen, 40 rows give 3
                    // pages.
                    int skoko_strok_zastava = owner.vec_zast.size();
                    // Page count is rows / rows per screen, rounded up. 40 rows at 15 per screen
                    // give 3 pages, and 30 rows give 2.
                    owner.skoko_vsego_str = (skoko_strok_zastava - 1) / owner.skoko_str_na_ekr_vlazit + 1;
                    // Gives -1 when the page has no s values, which keeps the variant view shut.
                    owner.skoko_url = owner.url.size() - 1;

                    // nada_obnov is cleared before refreh_th is set, so paint never sees new
                    // content with a stale block on drawing it.
                    owner.nada_obnov = false;
                    owner.refreh_th = true;
                }
                // Input phase: runs on every pass once content is ready; each action clears its
                // key's _mojn flag so one press gives one step.
                if (owner.nahalo_laad && owner.refreh_th) {                
                    // Keys 2 and 8 page the text only in the text view; the menu and variant view
                    // give them other uses below.
                    if (!owner.pokaz_url && !owner.pokaz_menu) {
                        if (owner.key8_mojn && owner.key8) {
                            // Pages stay within 1..skoko_vsego_str; a press past either end does
                            // nothing.
                            if (owner.str_na_str < owner.skoko_vsego_str) {                            
                                owner.str_na_str++;
                            }
                            owner.key8_mojn = false;
                        }
                        if (owner.key2_mojn && owner.key2) {
                            if (owner.str_na_str > 1) {
                                owner.str_na_str--;
                            }
                            owner.key2_mojn = false;
                        }
                    }                    
                    // Показ урла
                    if (owner.hiftl_mojn && owner.hiftl && !owner.pokaz_menu) {
                        // The left soft key switches between text and variants, but not while the
                        // menu is open.
                        if (!owner.pokaz_url) {
                            // A page with no variants has nothing to show, so the view stays shut.
                            owner.pokaz_url = owner.skoko_url >= 0;
                        } else {
                            owner.pokaz_url = false;
                        }
                        owner.hiftl_mojn = false;
                    }
                    // Показ меню
                    if (owner.hiftp_mojn && owner.hiftp) {
                        // The right soft key opens and shuts the menu from any view, and its label
                        // becomes "Назад" while the menu is shown.
                        if (!owner.pokaz_menu) {                        
                            owner.pokaz_menu = true;
                            owner.menu_nadposy = "Назад";
                        } else {
                            owner.pokaz_menu = false;
                            owner.menu_nadposy = "Меню";
                        }
                        owner.hiftp_mojn = false;
                    }
                    // Если показываем меню
                    if (owner.pokaz_menu) {
                        // Вешаем надпись над кнопкой
                        owner.vibor = "";
                        // Keys 4 and 6 move over the four menu items without wrapping.
                        if (owner.key4_mojn && owner.key4) {
                            if (owner.cursor > 0) {
                                owner.cursor--;
                            }
                            owner.key4_mojn = false;
                        }
                        if (owner.key6_mojn && owner.key6) {
                            if (owner.cursor < 3) {
                                owner.cursor++;
                            }
                            owner.key6_mojn = false;
                        }
                        // An arrow is blanked at the first and the last item, where the cursor
                        // cannot go further.
                        if (owner.cursor == 0) {
                            owner.stl = "";
                        } else {
                            owner.stl = "<";
                        }

                        if (owner.cursor == 3) {
                            owner.stp = "";
                        } else {
                            owner.stp = ">";
                        }

                        // Делаем анимацию кнопок смены
                        if (System.currentTimeMillis() - owner.smena_time > 1) {
                            // smena_coo steps at most once a millisecond, so on each pass that
                            // finds more than 1 ms passed, going 0..15 and then back to 0.
                            if (owner.smena_coo < 15) {
                                owner.smena_coo++;
                            } else {
                                owner.smena_coo = 0;
                            }
                            owner.smena_time = System.currentTimeMillis();
                        }
            

                        // On the exit item, key 5 ends the app.
                        if (owner.cursor == 3) {
                            if (owner.key5_mojn && owner.key5) {
                                owner.notifyDestroyed();
                            }
                        }
                        // Если выбираем курсор по экранам
                        if (owner.cursor == 1) {
                            // Keys 2 and 8 move over the seven preset widths and wrap: 2 at index
                            // 0 goes to 6, and 8 at 6 goes to 0.
                            if (owner.key2_mojn && owner.key2) {
                                if (owner.cursor_po_ekr > 0) {
                                    owner.cursor_po_ekr--;
                                } else {
                                    owner.cursor_po_ekr = 6;
                                }
                                owner.key2_mojn = false;
                            }
                            if (owner.key8_mojn && owner.key8) {
                                if (owner.cursor_po_ekr < 6) {
                                    owner.cursor_po_ekr++;
                                } else {
                                    owner.cursor_po_ekr = 0;
                                }
                                owner.key8_mojn = false;
                            }
                            if (owner.key5_mojn && owner.key5) {
                                // Applies the preset width and asks for a reload, so the page is
                                // wrapped again at the new width and shown from page 1 and variant
                                // 0.
                                owner.hir_ekr = owner.ekr_r[owner.cursor_po_ekr];
                                owner.refreh_th = false;
                                // Вешаем показ урла сначала
                                owner.tekuh_url = 0;
                                // Вешаем показ страниц с начала
                                owner.str_na_str = 1;
                                owner.pokaz_url = false;
                                owner.key5_mojn = false;
                            }    
                            if (owner.key1_mojn && owner.key1) {
                                // Key 1 puts back the real screen width measured by the first
                                // paint, with the same reload and reset.
                                owner.hir_ekr = owner.vash_ekran;
                                owner.refreh_th = false;
                                // Вешаем показ урла сначала
                                owner.tekuh_url = 0;
                                // Вешаем показ страниц с начала
                                owner.str_na_str = 1;
                                owner.pokaz_url = false;
                                owner.key1_mojn = false;
                            }                            
                        }
                        
                    }
                    // Если показываем варианты
                    if (owner.pokaz_url && !owner.pokaz_menu) {
                        // Вешаем надпись над кнопкой
                        owner.vibor = "Назад";
                        // Keys 2 and 8 move over the variants within 0..skoko_url without
                        // wrapping.
                        if (owner.key2_mojn && owner.key2) {
                            if (owner.tekuh_url > 0) {
                                owner.tekuh_url--;
                            }
                            owner.key2_mojn = false;
                        }
                        if (owner.key8_mojn && owner.key8) {
                            if (owner.tekuh_url < owner.skoko_url) {
                                owner.tekuh_url++;
                            }
                            owner.key8_mojn = false;
                        }
                        if (owner.key5_mojn && owner.key5) {                        
                            // The chosen variant's url value becomes the page name, and the reload
                            // below opens "/" + that + ".txt".
                            owner.na_kakoy_str = (String) owner.url.elementAt(owner.tekuh_url);
                            // Clearing refreh_th makes the next pass reload; the reset values make
                            // the new page open at page 1 and variant 0.
                            owner.refreh_th = false;
                            // Вешаем показ урла сначала
                            owner.tekuh_url = 0;
                            // Вешаем показ страниц с начала
                            owner.str_na_str = 1;
                            owner.pokaz_url = false;
                            // ЗАПИСЬ названия страницы в RS
                            // +++++++++++++++++++++++++++++++++++++++++++++++++
                            try {
                                //open database
                                RecordStore rec = RecordStore.openRecordStore("game", true);
                                // The name is saved to record 1 before the next pass's reload,
                                // which reads record 1 back into na_kakoy_str.
                                rec.setRecord(1, owner.na_kakoy_str.getBytes(), 0, owner.na_kakoy_str.length());                                
                                rec.closeRecordStore();
                            } catch (RecordStoreException ex) {
                                ex.printStackTrace();
                            }
                            // ++++++++++++++++++++++++++++++++++++++++++++++
                            owner.key5_mojn = false;
                        }   
                    }else if (!owner.pokaz_menu) {
                        // Outside the menu and the variant view the left label goes back to
                        // "Выбор".
                        owner.vibor = "Выбор";
                    }            
                }
            }

        }
    }
}
