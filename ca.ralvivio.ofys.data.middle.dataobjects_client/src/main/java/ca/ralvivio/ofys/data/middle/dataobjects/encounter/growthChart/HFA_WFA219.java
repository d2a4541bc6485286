/*
 * Stamps a child's height and weight measurements onto a template PDF growth chart and returns the
 * stamped PDF as bytes. Callers set the patient fields, sex, language, colour flag and list of
 * entries, then call render. It sorts the entries by date and loads the template for that sex,
 * language and colour choice. It then writes header text, blanks a box and prints a table of the
 * latest eight entries, and plots weight and height as dots joined by lines on two chart areas.
 * Every position comes from a switch on the pair returned by getSexLang, so a new layout needs a
 * case in each switch.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.encounter.growthChart;

import ca.ralvivio.util1.date.LocalDate;

import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class HFA_WFA219 {

    private String fullname;

    private LocalDate birthdate;

    private String recordnumber;

    /**
     * Mother's height; it is printed with a " cm" suffix, so it is expected in centimetres. Null
     * leaves the field blank on the chart.
     */
    private Float motherHeight;

    private Float fatherHeight;

    private Sex sex;

    private Language language;

    /**
     * Passed unchanged to the template loader; it affects only which template is read, not how
     * anything is drawn.
     */
    private boolean blackAndWhite;

    /**
     * Measurement entries. Must be set before render, which sorts this same list in place.
     */
    private List<HFA_WFA219.DATA> datas;

    /**
     * Holds one plotted chart position so the connecting segments can be added after every circle
     * of a series has been placed.
     */
    private static class Point {

        float x;

        float y;

        public Point(float x, float y) {
            this.x = x;
            this.y = y;
        }
    }

    /**
     * One visit's measurements. The date is required by the sort, the table and the plotting.
     * Height, weight and comments may each be null, which leaves that table cell empty and, for
     * height or weight, leaves the entry out of that chart.
     */
    public static class DATA {

        public LocalDate date;

        public Float height;

        public Float weight;

        public String comments;

        /**
         * Height is taken in centimetres and weight in grams. The table shows weight divided by
         * 1000 as kilograms, so 15000f prints as "15.0 kg".
         */
        public DATA(LocalDate date, Float heightInCm, Float weightInGrams, String comments) {
            this.date = date;
            this.height = heightInCm;
            this.weight = weightInGrams;
            this.comments = comments;
        }
    }

    public byte[] render() throws Exception {

        if (datas == null) {
            throw new NullPointerException("datas");
        }

        // Sorting by date puts the table rows and the plotted points in time order. It also makes
        // the last eight list elements the most recent visits. A null date in any entry makes the
        // comparison throw.
        Collections.sort(datas, new Comparator<HFA_WFA219.DATA>() {
            @Override
            public int compare(HFA_WFA219.DATA o1, HFA_WFA219.DATA o2) {
                return o1.date.compareTo(o2.date);
            }
        });

        byte[] pdf = GrowChartPdfUtil.readFile("HFA-WFA_2-19", getSex(), getLanguage(), isBlackAndWhite());

        ByteArrayOutputStream output = new ByteArrayOutputStream();

        final PdfReader reader = new PdfReader(pdf);

        PdfStamper stamper = new PdfStamper(reader, output);

        int page = 1;

        PdfContentByte overContent = stamper.getOverContent(page);

        // Helvetica in CP1252 is a standard PDF font that is not embedded. The size starts at 10
        // for the name, birthdate and record number.
        BaseFont font = BaseFont.createFont(BaseFont.HELVETICA, BaseFont.CP1252, BaseFont.NOT_EMBEDDED);
        overContent.setFontAndSize(font, 10);
        overContent.beginText();

        // Resolved once here; every later switch branches on this value, and an unsupported sex or
        // language throws before any text is drawn.
        SEX_N_LANGUAGE sexLang = getSexLang();

        // Shared scratch coordinates, reassigned by each section and later by the table and plot
        // loops.
        float x = 0;
        float y = 0;

        // fullname

        if (fullname != null) {
            switch (sexLang) {
                case BOYS_EN:
                    x = 400;
                    y = 740;
                    break;
                case GIRLS_FR:
                    x = 400;
                    y = 735;
                    break;
                case GIRLS_EN:
                    x = 403;
                    y = 728;
                    break;
                case BOYS_FR:
                    x = 400;
                    y = 735;
                    break;
            }
            overContent.showTextAligned(PdfContentByte.ALIGN_LEFT, fullname, x, y, 0);
        }

        if (birthdate != null) {

            switch (sexLang) {
                case BOYS_EN:
                    x = 395;
                    y = 726;
                    break;
                case GIRLS_FR:
                    x = 395;
                    y = 721;
                    break;
                case GIRLS_EN:
                    x = 400;
                    y = 716;
                    break;
                case BOYS_FR:
                    x = 395;
                    y = 721;
                    break;
            }
            overContent.showTextAligned(PdfContentByte.ALIGN_LEFT, birthdate.formatSlash(), x, y, 0);
        }

        if (getRecordnumber() != null) {

            switch (sexLang) {
                case BOYS_EN:
                    x = 526;
                    y = 726;
                    break;
                case GIRLS_FR:
                    x = 535;
                    y = 721;
                    break;
                case GIRLS_EN:
                    x = 535;
                    y = 716;
                    break;
                case BOYS_FR:
                    x = 535;
                    y = 721;
                    break;
            }
            overContent.showTextAligned(PdfContentByte.ALIGN_LEFT, getRecordnumber(), x, y, 0);
        }

        // Parent heights use size 7. That size stays in effect for anything drawn next, until the
        // table sets size 6.
        if (getMotherHeight() != null) {

            switch (sexLang) {
                case BOYS_EN:
                    x = 170;
                    y = 676;
                    break;
                case GIRLS_FR:
                    x = 180;
                    y = 674;
                    break;
                case GIRLS_EN:
                    x = 180;
                    y = 668;
                    break;
                case BOYS_FR:
                    x = 180;
                    y = 674;
                    break;
            }
            overContent.setFontAndSize(font, 7);
            overContent.showTextAligned(PdfContentByte.ALIGN_LEFT, getMotherHeight() + " cm", x, y, 0);
        }

        if (getFatherHeight() != null) {

            switch (sexLang) {
                case BOYS_EN:
                    x = 170;
                    y = 665;
                    break;
                case GIRLS_FR:
                    x = 175;
                    y = 662;
                    break;
                case GIRLS_EN:
                    x = 180;
                    y = 656;
                    break;
                case BOYS_FR:
                    x = 175;
                    y = 663;
                    break;
            }
            overContent.setFontAndSize(font, 7);
            overContent.showTextAligned(PdfContentByte.ALIGN_LEFT, getFatherHeight() + " cm", x, y, 0);
        }

        float rx = 0;
        float ry = 0;
        float rw = 0;
        float rh = 0;

        // Each layout sets the box that is painted white over the template before the table is
        // written. All four layouts share the same 222.8 by 70 size and differ only in position.
        switch (sexLang) {
            case BOYS_EN:
                rx = 102.8f;
                ry = 588.0f;
                rw = 222.8f;
                rh = 70f;
                break;
            case GIRLS_FR:
                rx = 113f;
                ry = 584.6f;
                rw = 222.8f;
                rh = 70f;

                break;
            case GIRLS_EN:
                rx = 112.5f;
                ry = 578.0f;
                rw = 222.8f;
                rh = 70f;
                break;
            case BOYS_FR:
                rx = 112.6f;
                ry = 587.6f;
                rw = 222.8f;
                rh = 70f;
                break;
        }

        overContent.setColorStroke(Color.WHITE);
        overContent.setColorFill(Color.WHITE);

        overContent.rectangle(rx, ry, rw, rh);

        overContent.fill();

        // Black is restored after the white fill, so the table text and the plotted dots and lines
        // come out black.
        overContent.setColorFill(Color.BLACK);
        overContent.setColorStroke(Color.BLACK);

        float xStart = rx;
        // The header row sits 5 points below the box top. For BOYS_EN this is 588 + 70 - 5 = 653.
        float yEnd = ry + rh - 5f;

        // Column offsets from the box left edge: date +4, age +42, height +87, weight +124,
        // comments +161.
        float dateStart = xStart + 4f;
        float ageStart = dateStart + 38f;
        float heigthStart = ageStart + 45f;
        float weightStart = heigthStart + 37f;
        float commentStart = weightStart + 37f;

        overContent.setFontAndSize(font, 6);
        overContent.showTextAligned(PdfContentByte.ALIGN_LEFT, "DATE", dateStart, yEnd, 0);
        overContent.showTextAligned(PdfContentByte.ALIGN_LEFT, "AGE", ageStart, yEnd, 0);
        overContent.showTextAligned(PdfContentByte.ALIGN_LEFT, "HEIGTH", heigthStart, yEnd, 0);
        overContent.showTextAligned(PdfContentByte.ALIGN_LEFT, "WEIGHT", weightStart, yEnd, 0);
        overContent.showTextAligned(PdfContentByte.ALIGN_LEFT, "COMMENTS", commentStart, yEnd, 0);

        // Only the last eight entries fit in the box. With 13 entries the offset is 5, so entries
        // 5 through 12 are printed; with eight or fewer the offset is 0 and all are printed.
        int reportTextLinesNumber = 8;

        int datasOffset = Math.max(0, datas.size() - reportTextLinesNumber);

        for (int i = 0; i + datasOffset < datas.size(); i++) {

            HFA_WFA219.DATA data = datas.get(i + datasOffset);

            // Rows step down 7.65 points from the header. For BOYS_EN the first row is at 645.35
            // and the eighth at 591.8, just above the box bottom at 588.
            y = yEnd - ((i + 1) * 7.65f);
            x = dateStart;

            overContent.showTextAligned(PdfContentByte.ALIGN_LEFT, data.date.formatSlash(), x, y, 0);

            x = ageStart;

            // The age column is computed from the birthdate and the entry's date by
            // Age.formatYearMonth rather than stored in the entry.
            overContent.showTextAligned(PdfContentByte.ALIGN_LEFT, Age.formatYearMonth(birthdate, data.date), x, y, 0);

            if (data.height != null) {
                x = heigthStart;
                overContent.showTextAligned(PdfContentByte.ALIGN_LEFT, data.height + " cm", x, y, 0);
            }
            if (data.weight != null) {
                x = weightStart;
                overContent.showTextAligned(PdfContentByte.ALIGN_LEFT, (data.weight / (float) 1000) + " kg", x, y, 0);
            }
            if (data.comments != null) {
                x = commentStart;
                overContent.showTextAligned(PdfContentByte.ALIGN_LEFT, data.comments, x, y, 0);
            }
        }
        overContent.endText();

        float yStart = 0;
        float xEnd = 0;

        // Plot area for the weight chart. English layouts share one area and French layouts
        // another, offset about 6 points upward.
        switch (sexLang) {
            case BOYS_EN:
            case GIRLS_EN:
                xStart = 112.5f;
                xEnd = 534f;
                yStart = 71f;
                yEnd = 423f;
                break;
            case GIRLS_FR:
            case BOYS_FR:
                xStart = 112.5f;
                xEnd = 534f;
                yStart = 77f;
                yEnd = 429.7f;
                break;
        }

        // draw points :

        float minYValue = getSex() == Sex.BOYS ? 2000f : 2000f; // grams
        float maxYValue = getSex() == Sex.BOYS ? 93000f : 93000f;
        float minXValue = 24; // month
        float maxXValue = 228; // month

        List<HFA_WFA219.Point> dots = new ArrayList();

        for (HFA_WFA219.DATA data : datas) {
            // The month difference from the birthdate is the horizontal value used for placing
            // this entry.
            int m = data.date.getMonthDiff(birthdate);

            if (data.weight == null) {
                continue;
            }

            // Linear mapping of months and grams onto the plot area. In an English layout, 126
            // months gives (126-24)/204 = 0.5 and x = 112.5 + 421.5*0.5 = 323.25. Weight 47500 g
            // gives (47500-2000)/91000 = 0.5 and y = 71 + 352*0.5 = 247. Values outside the axis
            // ranges land outside the area.
            x = xStart + (xEnd - xStart) * ((m - minXValue) / (maxXValue - minXValue));
            y = yStart + (yEnd - yStart) * (((data.weight - minYValue) / (maxYValue - minYValue)));

            overContent.circle(x, y, 2f);

            dots.add(new HFA_WFA219.Point(x, y));
        }

        // Segments are added from the newest point back to the oldest, extending the same path
        // that holds the circles.
        for (int i = dots.size() - 1; i >= 0; i--) {
            overContent.lineTo(dots.get(i).x, dots.get(i).y);
        }

        // Plot area for the height chart. Each layout has its own origin, with a width of about
        // 421.6 and a height of about 507.8 points.
        switch (sexLang) {
            case BOYS_EN:
                xStart = 102.4f;
                xEnd = xStart + 421.6f;
                yStart = 193.2f;
                yEnd = yStart + 507.75f;
                break;
            case GIRLS_FR:
            case BOYS_FR:
                xStart = 112.3f;
                xEnd = 534.2f;
                yStart = 189.5f;
                yEnd = yStart + 507.8f;
                break;

            case GIRLS_EN:
                xStart = 112.3f;
                xEnd = xStart + 421.6f;
                yStart = 183.1f;
                yEnd = yStart + 507.75f;
                break;
        }

        // draw points :

        minYValue = getSex() == Sex.BOYS ? 76f : 71f; // cm
        maxYValue = getSex() == Sex.BOYS ? 207f : 202f;
        minXValue = 24; // month
        maxXValue = 228; // month

        dots = new ArrayList();

        for (HFA_WFA219.DATA data : datas) {

            if (data.height == null) {
                continue;
            }
            int m = data.date.getMonthDiff(birthdate);

            // rx and ry are reused here as 0-to-1 fractions along each axis, no longer as the box
            // corner.
            rx = ((m - minXValue) / (maxXValue - minXValue));
            ry = ((data.height - minYValue) / (maxYValue - minYValue));

            y = yStart + (yEnd - yStart) * ry;
            x = xStart + (xEnd - xStart) * rx;

            overContent.circle(x, y, 2f);

            dots.add(new HFA_WFA219.Point(x, y));
        }

        for (int i = dots.size() - 1; i >= 0; i--) {
            overContent.lineTo(dots.get(i).x, dots.get(i).y);
        }

        // A single stroke draws every circle and line segment accumulated for both charts.
        overContent.stroke();

        // Closing the stamper writes the finished PDF into the output stream, so it must come
        // before the bytes are read.
        stamper.close();

        reader.close();

        return output.toByteArray();
    }

    /**
     * Maps the sex and language pair to one of four layouts. Any other combination, including a
     * null sex or language, throws, so render fails before any content is drawn.
     */
    private SEX_N_LANGUAGE getSexLang() throws Exception {
        if (getLanguage() == Language.EN) {
            if (getSex() == Sex.BOYS) {
                return SEX_N_LANGUAGE.BOYS_EN;
            }
            if (getSex() == Sex.GIRLS) {
                return SEX_N_LANGUAGE.GIRLS_EN;
            }
        }
        if (getLanguage() == Language.FR) {
            if (getSex() == Sex.BOYS) {
                return SEX_N_LANGUAGE.BOYS_FR;
            }
            if (getSex() == Sex.GIRLS) {
                return SEX_N_LANGUAGE.GIRLS_FR;
            }
        }

        throw new Exception("unsupported combinaison of sex and language " + getSex() + ", " + getLanguage());
    }

    public String getFullname() {
        return fullname;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public LocalDate getBirthdate() {
        return birthdate;
    }

    public void setBirthdate(LocalDate birthdate) {
        this.birthdate = birthdate;
    }

    public String getRecordnumber() {
        return recordnumber;
    }

    public void setRecordnumber(String recordnumber) {
        this.recordnumber = recordnumber;
    }

    public List<HFA_WFA219.DATA> getDatas() {
        return datas;
    }

    public void setDatas(List<HFA_WFA219.DATA> datas) {
        this.datas = datas;
    }

    public Sex getSex() {
        return sex;
    }

    public void setSex(Sex sex) {
        this.sex = sex;
    }

    public Language getLanguage() {
        return language;
    }

    public void setLanguage(Language language) {
        this.language = language;
    }

    public Float getMotherHeight() {
        return motherHeight;
    }

    public void setMotherHeight(Float motherHeight) {
        this.motherHeight = motherHeight;
    }

    public Float getFatherHeight() {
        return fatherHeight;
    }

    public void setFatherHeight(Float fatherHeight) {
        this.fatherHeight = fatherHeight;
    }

    public boolean isBlackAndWhite() {
        return blackAndWhite;
    }

    public void setBlackAndWhite(boolean blackAndWhite) {
        this.blackAndWhite = blackAndWhite;
    }

    /**
     * Builds a sample record with thirteen entries, the last with no height, weight or comments.
     * It renders it with the girls' French layout in colour and opens the result in an external
     * viewer. Thirteen entries make the table show only the latest eight.
     */
    public static void main(String[] args) throws Exception {

        String name = "Jane Sample";
        LocalDate birthdate = Age.parse("2000/08/14");
        String recordnumber = "00015";

        List<HFA_WFA219.DATA> datas = new ArrayList();
        datas.add(new HFA_WFA219.DATA(Age.parse("2002/01/01"), 80f, 15000f, "bebe"));
        datas.add(new HFA_WFA219.DATA(Age.parse("2003/02/01"), 90f, 16000f, "mignon"));
        datas.add(new HFA_WFA219.DATA(Age.parse("2004/03/01"), 100f, 18000f, "joue"));
        datas.add(new HFA_WFA219.DATA(Age.parse("2005/04/01"), 105f, 19000f, "dort"));
        datas.add(new HFA_WFA219.DATA(Age.parse("2006/04/01"), 120f, 30000f, "rie"));
        datas.add(new HFA_WFA219.DATA(Age.parse("2007/05/01"), 130f, 35000f, "pleure"));
        datas.add(new HFA_WFA219.DATA(Age.parse("2008/06/01"), 150f, 35000f, "boie"));
        datas.add(new HFA_WFA219.DATA(Age.parse("2009/07/01"), 170f, 35000f, "crie"));
        datas.add(new HFA_WFA219.DATA(Age.parse("2009/08/01"), 171f, 35000f, "sourie"));
        datas.add(new HFA_WFA219.DATA(Age.parse("2010/09/01"), 174f, 36000f, "marche"));
        datas.add(new HFA_WFA219.DATA(Age.parse("2010/10/01"), 177f, 36000f, "tombe"));
        datas.add(new HFA_WFA219.DATA(Age.parse("2011/11/01"), 180f, 50000f, "attape"));
        // This entry still gets a table row with its date and age, but it is skipped on both
        // charts because height and weight are null.
        datas.add(new HFA_WFA219.DATA(Age.parse("2012/11/01"), null, null, null));

        HFA_WFA219 report = new HFA_WFA219();
        report.setBirthdate(birthdate);
        report.setMotherHeight(170f);
        report.setFatherHeight(170f);
        report.setRecordnumber("00015");
        report.setFullname("Jane Sample");
        report.setDatas(datas);
        report.setSex(Sex.GIRLS);
        report.setLanguage(Language.FR);
        report.setBlackAndWhite(false);

        byte[] pdf = report.render();

        GrowChartPdfUtil.showWithExternalViewer(pdf);
    }
}
