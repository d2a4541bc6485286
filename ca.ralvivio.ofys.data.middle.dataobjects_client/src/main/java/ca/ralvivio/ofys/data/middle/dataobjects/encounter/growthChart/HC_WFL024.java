/*
 * Fills a pre-printed growth-chart PDF template with one child's header details, a table of the
 * most recent measurements, and two plotted curves: head circumference against age in days (0 to
 * 730), and weight against length. Callers set the fields through the setters and then call
 * render. render sorts the measurement list in place, loads the template for the sex, language and
 * colour flag, writes text and dots onto page 1's over-content layer, and returns the stamped PDF
 * bytes. Sex and language must form one of the four supported pairs, or getSexLang throws. The
 * birthdate must be set whenever any entry has a head circumference, because the age-in-days
 * computation dereferences it.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.encounter.growthChart;

import ca.ralvivio.util1.date.LocalDate;

import com.lowagie.text.Element;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class HC_WFL024 {

	/**
	 * One plotted position in PDF user-space points, kept so the dots can be joined after they are
	 * drawn.
	 */
	private static class Point {
		float x, y;

		public Point(float x, float y) {
			this.x = x;
			this.y = y;
		}
	}

	/**
	 * One measurement visit, using the units named in the constructor: head circumference and
	 * length in cm, weight in grams. A null measure is left out of the table and out of the curves
	 * that need it. The date must be non-null, because sorting and formatting dereference it.
	 */
	public static class DATA {
		public LocalDate date;
		public Float headCirc;
		public Float weight;
		public Float length;
		public String comments;

		public DATA(LocalDate date, Float headCircInCm, Float weightInGrams, Float lengthInCm, String comments) {
			this.date = date;
			this.headCirc = headCircInCm;
			this.weight = weightInGrams;
			this.length = lengthInCm;
			this.comments = comments;
		}
	}

	private String fullname;
	private LocalDate birthdate;
	private String recordnumber;
	private String gestionalAgeAtBirth;
	/**
	 * Days subtracted from each entry's age before plotting head circumference, so the points
	 * shift left. The result is clamped at day 0.
	 */
	private int nbJrsPremature = 0;

	private Sex sex;
	private Language language;

	private boolean blackAndWhite;

	private List<DATA> datas;

	/**
	 * The list passed to setDatas is reordered by this call, so the caller sees its entries sorted
	 * by date afterwards.
	 */
	public byte[] render() throws Exception {
		if (datas == null) {
			throw new NullPointerException("datas");
		}

		// Sorting by date puts the table rows and the connecting lines in chronological order. A
		// null date in any entry throws here.
		Collections.sort(datas, new Comparator<DATA>() {
			@Override
			public int compare(DATA o1, DATA o2) {
				return o1.date.compareTo(o2.date);
			};
		});

		byte[] pdf = GrowChartPdfUtil.readFile("HC-WFL_Birth-24", getSex(), getLanguage(), isBlackAndWhite());
		ByteArrayOutputStream output = new ByteArrayOutputStream();

		PdfReader reader = new PdfReader(pdf);
		PdfStamper stamper = new PdfStamper(reader, output);
		int page = 1;

		float x, y;

		// Every text item, circle and line goes on page 1's over content, so it is painted on top
		// of the template artwork.
		PdfContentByte overContent = stamper.getOverContent(1);

		BaseFont font = BaseFont.createFont(BaseFont.HELVETICA, BaseFont.WINANSI, BaseFont.NOT_EMBEDDED);
		overContent.setFontAndSize(font, 10);
		overContent.beginText();

		// Resolved before any value is written, so an unsupported or unset sex or language aborts
		// before any output is produced.
		SEX_N_LANGUAGE sexLang = getSexLang();

		x = 400;
		y = 730;
		overContent.showTextAligned(Element.ALIGN_LEFT, getFullname(), x, y, 0);

		if (birthdate != null) {
			x = 395;
			y = 716;
			overContent.showTextAligned(Element.ALIGN_LEFT, birthdate.formatSlash(), x, y, 0);
		}
		if (recordnumber != null) {
			x = 526;
			y = 716;
			overContent.showTextAligned(Element.ALIGN_LEFT, recordnumber, x, y, 0);
		}

		// The gestational-age slot sits at different coordinates on each template. It is printed
		// in 7-point type.
		if (getSex() == Sex.BOYS && getLanguage() == Language.EN) {
			x = 360;
			y = 138;
		} else if (getSex() == Sex.BOYS && getLanguage() == Language.FR) {
			x = 385;
			y = 138;
		} else if (getSex() == Sex.GIRLS && getLanguage() == Language.EN) {
			x = 360;
			y = 135;
		} else if (getSex() == Sex.GIRLS && getLanguage() == Language.FR) {
			x = 385;
			y = 135;
		}
		if (gestionalAgeAtBirth != null) {
			overContent.setFontAndSize(font, 7);
			overContent.showTextAligned(Element.ALIGN_LEFT, gestionalAgeAtBirth, x, y, 0);
		}

		// write the values:
		float xStart = 262;
		float xEnd = 517;
		float yEnd = 126.25f; // first value at the bottom

		float dateXSize = 55f;
		float ageXSize = 52f;
		float lengthXSize = 50f;
		float weightXSize = 50f;
		float imcXSize = 50f;

		// On the girls' template the table sits 3 points lower.
		if (getSex() == Sex.GIRLS) {
			yEnd -= 3;
		}
		if (getLanguage() == Language.FR) {
			dateXSize = 45f;
			ageXSize = 45f;
			lengthXSize = 55f;
			weightXSize = 55f;
			imcXSize = 55f;
		}

		overContent.setFontAndSize(font, 6);

		// only the most recent values fit in the table; the first line is left
		// empty when the first shown value is not the birth measurement
		int reportTextLinesNumber = 8;
		int datasOffset = Math.max(0, datas.size() - reportTextLinesNumber);
		// If the first shown entry's date is not the birthdate, row 0 stays blank and only
		// 7 rows are used. With 9 entries this recomputes the offset to 2.
		boolean skipFirstLine = datas.size() > 0 && (birthdate == null || datas.get(0 + datasOffset).date.compareTo(birthdate) != 0);
		if (skipFirstLine) {
			reportTextLinesNumber = 7;
			datasOffset = Math.max(0, datas.size() - reportTextLinesNumber);
		}

		// Rows are 7.65 points apart, and row i is drawn at y = yEnd - 6 - i*7.65, moved down one
		// row when the first line is skipped. For boys with skipFirstLine, i = 0 lands at 126.25 -
		// 6 - 7.65 = 112.6.
		for (int i = 0; ((i + datasOffset) < datas.size()); i++) {
			DATA data = datas.get(i + datasOffset);

			if (skipFirstLine) {
				y = yEnd - 6 - (i + 1) * 7.65f; // 1 go down 2 go down ...
			} else {
				y = yEnd - 6 - (i) * 7.65f; // 1 go down 2 go down ...
			}

			x = xStart + 5;
			overContent.showTextAligned(Element.ALIGN_LEFT, data.date.formatSlash(), x, y, 0);
			// The row dated on the birthdate leaves the age column empty. A missing birthdate
			// gives every row an age.
			if (birthdate == null || data.date.compareTo(birthdate) != 0) {
				x = xStart + dateXSize + 4;
				overContent.showTextAligned(Element.ALIGN_LEFT, ca.ralvivio.ofys.data.middle.dataobjects.encounter.growthChart.Age.formatMonthDay(getBirthdate(), data.date), x, y, 0);
			}

			if (data.length != null) {
				x = xStart + dateXSize + ageXSize + 5;
				overContent.showTextAligned(Element.ALIGN_LEFT, "" + data.length + " cm", x, y, 0);
			}
			if (data.weight != null) {
				x = xStart + dateXSize + ageXSize + lengthXSize + 5;
				// Grams are shown as kilograms, for example 12000 becomes "12.0 kg".
				overContent.showTextAligned(Element.ALIGN_LEFT, data.weight / 1000.0f + " kg", x, y, 0);
			}
			// On French templates, only the first drawn row's head-circumference text is shifted
			// 28 points further right.
			if (i == 0 && getLanguage() == Language.FR) {
				x = xStart + dateXSize + ageXSize + lengthXSize + weightXSize + 5 + 28;
			} else {
				x = xStart + dateXSize + ageXSize + lengthXSize + weightXSize + 5;
			}
			if (data.headCirc != null) {
				overContent.showTextAligned(Element.ALIGN_LEFT, "" + data.headCirc + " cm", x, y, 0);
			}
			if (data.comments != null) {
				x = xStart + dateXSize + ageXSize + lengthXSize + weightXSize + imcXSize + 5;
				overContent.showTextAligned(Element.ALIGN_LEFT, data.comments, x, y, 0);
			}
		}
		// The text block is closed here because the curves below are drawn as path operations
		// rather than text.
		overContent.endText();


		// head circumference for age curve:
		xStart = 125;
		xEnd = xStart + 393f;
		float yStart = 424;
		yEnd = 686;

		switch (sexLang) {
			case BOYS_EN:
				xStart = 125;
				xEnd = 518.1f;
				yStart = 424;
				yEnd = 686;
				break;
			case BOYS_FR:
				xStart = 125;
				xEnd = 518.1f;
				yStart = 424;
				yEnd = 686;
				break;
			case GIRLS_EN:
				xStart = 125;
				xEnd = 518.1f;
				yStart = 428.4f;
				yEnd = 690.3f;
				break;
			case GIRLS_FR:
				xStart = 125;
				xEnd = 518.1f;
				yStart = 428.4f;
				yEnd = 690.3f;
				break;
		}

		// The vertical axis of this plot spans a centimetre range that differs by sex. The
		// horizontal axis spans 0 to 730 days.
		float minYValue = getSex() == Sex.BOYS ? 28.4f : 26.4f;
		float maxYValue = getSex() == Sex.BOYS ? 56.8f : 54.8f;
		float minXValue = 0;
		float maxXValue = 730f;

		List<Point> dots = new ArrayList<Point>();
		for (DATA data : datas) {
			if (data.headCirc == null) {
				continue;
			}

			// For example, 2000/09/05 with birth on 2000/08/14 and no premature days gives 22
			// days. That maps to x = 125 + 393.1*22/730 ≈ 136.8. For a boy with 33 cm, y = 424 +
			// 262*(4.6/28.4) ≈ 466.4.
			float dayStart = data.date.dayFrom1970 - birthdate.dayFrom1970 - getNbJrsPremature() - minXValue;
			dayStart = dayStart < 0 ? 0 : dayStart;

			x = xStart + (xEnd - xStart) * (dayStart) / (maxXValue - minXValue);
			y = yStart + (yEnd - yStart) * (((data.headCirc - minYValue)) / (maxYValue - minYValue));

			overContent.circle(x, y, 2);
			dots.add(new Point(x, y));
		}

		// The dots are joined from the latest back to the earliest by extending the current path.
		// Nothing is painted until the single stroke at the end.
		for (int i = dots.size() - 1; i >= 0; i--) {
			overContent.lineTo(dots.get(i).x, dots.get(i).y);
		}



		// weight for length curve:

		switch (sexLang) {
			case BOYS_EN:
				xStart = 125;
				xEnd = xStart + 393f;
				yStart = 94.2f;
				yEnd = 543.8f;
				break;
			case BOYS_FR:
				xStart = 125;
				xEnd = xStart + 393f;
				yStart = 91.5f;
				yEnd = 554.75f;
				break;
			case GIRLS_EN:
				xStart = 125;
				xEnd = xStart + 393f;
				yStart = 91.5f;
				yEnd = 554.75f;
				break;
			case GIRLS_FR:
				xStart = 125;
				xEnd = xStart + 393f;
				yStart = 91.5f;
				yEnd = 554.75f;
				break;
		}

		// For this plot the vertical axis is weight in grams and the horizontal axis is length
		// from 45 to 110 cm.
		minYValue = getSex() == Sex.BOYS ? 1400f : 1400f;
		maxYValue = getSex() == Sex.BOYS ? 24600f : 25300f;

		minXValue = 45f;
		maxXValue = 110f;

		dots = new ArrayList<Point>();
		for (DATA data : datas) {
			if (data.weight == null || data.length == null) {
				continue;
			}

			// For example, a boy on the English template weighing 8000 g at 62 cm gives ry =
			// 6600/23200 ≈ 0.284 and rx = 17/65 ≈ 0.262. That places the dot at about (227.8,
			// 222.1).
			float ry = (data.weight - minYValue) / (maxYValue - minYValue);
			float rx = (data.length - minXValue) / (maxXValue - minXValue);

			y = yStart + (yEnd - yStart) * ry;
			x = xStart + (xEnd - xStart) * rx;

			overContent.circle(x, y, 2);
			dots.add(new Point(x, y));
		}

		for (int i = dots.size() - 1; i >= 0; i--) {
			overContent.lineTo(dots.get(i).x, dots.get(i).y);
		}

		// One stroke paints every circle and connecting line built up on the path for both plots.
		overContent.stroke();
		// Closing the stamper writes the finished PDF into output, so it must come before
		// toByteArray.
		stamper.close();

		return output.toByteArray();
	}

	public String getFullname() {
		return fullname;
	}

	public void setFullname(String fullname) {
		this.fullname = fullname;
	}

	public String getRecordnumber() {
		return recordnumber;
	}

	public void setRecordnumber(String recordnumber) {
		this.recordnumber = recordnumber;
	}

	public String getGestionalAgeAtBirth() {
		return gestionalAgeAtBirth;
	}

	public void setGestionalAgeAtBirth(String gestionalAgeAtBirth) {
		this.gestionalAgeAtBirth = gestionalAgeAtBirth;
	}

	public final int getNbJrsPremature() {
		return nbJrsPremature;
	}

	public final void setNbJrsPremature(int nbJrsPremature) {
		this.nbJrsPremature = nbJrsPremature;
	}

	public List<DATA> getDatas() {
		return datas;
	}

	public void setDatas(List<DATA> datas) {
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

	public boolean isBlackAndWhite() {
		return blackAndWhite;
	}

	public void setBlackAndWhite(boolean blackAndWhite) {
		this.blackAndWhite = blackAndWhite;
	}

	public LocalDate getBirthdate() {
		return birthdate;
	}

	public void setBirthdate(LocalDate birthdate) {
		this.birthdate = birthdate;
	}

	/**
	 * Maps the sex and language pair onto the constant that selects the plot frames. A null sex or
	 * language falls through to the exception.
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

	/**
	 * Renders a sample chart for a French-language boy and opens it in a viewer. Its nine entries
	 * exceed the eight table lines, and the first shown entry is not on the birthdate. The table
	 * therefore shows the last seven entries below a blank first line.
	 */
	public static void main(String[] args) throws Exception {

		String name = "Jean Exemple";
		LocalDate birthdate = Age.parse("2000/08/14");
		String recordnumber = "00015";
		String gestionalAgeAtBirth = "40";

		List<DATA> datas = new ArrayList<DATA>();

		datas.add(new DATA(Age.parse("2000/08/14"), 29.0f, 1000f, 50f, "ich"));
		datas.add(new DATA(Age.parse("2000/08/31"), 32.0f, 2000f, 50f, "bebe"));
		datas.add(new DATA(Age.parse("2000/09/05"), 33.0f, 3000f, 55f, "mignon"));
		datas.add(new DATA(Age.parse("2000/10/11"), 34.0f, 4000f, 55f, "joue"));
		datas.add(new DATA(Age.parse("2001/01/01"), 35.0f, 6000f, 56f, "dort"));
		datas.add(new DATA(Age.parse("2001/02/08"), 40.0f, 7000f, 58f, "rie"));
		datas.add(new DATA(Age.parse("2001/03/11"), 44.0f, 8000f, 62f, "pleure"));
		datas.add(new DATA(Age.parse("2001/06/04"), 45.0f, 12000f, 66f, "boie"));
		datas.add(new DATA(Age.parse("2001/10/01"), 46.0f, 15000f, 68f, "crie"));

		HC_WFL024 report = new HC_WFL024();
		report.setBirthdate(birthdate);
		report.setGestionalAgeAtBirth("40");
		report.setRecordnumber("00015");
		report.setFullname("Jean Exemple");
		report.setDatas(datas);
		report.setSex(Sex.BOYS);
		report.setLanguage(Language.FR);
		report.setBlackAndWhite(false);
		byte[] pdf = report.render();

		GrowChartPdfUtil.showWithExternalViewer(pdf);
	}

}
