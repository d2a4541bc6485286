/*
 * Stamps a patient's growth measurements onto a length and weight chart template and returns the
 * resulting PDF bytes. Callers fill the fields through the setters and then call render. Render
 * sorts the entries by date and loads the template matching sex, language and colour mode. It then
 * writes the header fields and a table of the latest nine entries, and plots each height and
 * weight as a dot on two charts whose x axis covers 730 days from birth. Coordinates depend on the
 * sex and language pair chosen by getSexLang, and both charts build one path that a single stroke
 * paints at the end.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.encounter.growthChart;

import ca.ralvivio.util1.date.LocalDate;

import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LFA_WFA024 {
	private String fullname;
	private LocalDate birthdate;
	private String recordnumber;
	private String motherHeight;
	private String fatherHeight;
	private String gestionalAgeAtBirth;

	/**
	 * Page coordinates of one plotted dot, kept so the dots can be joined by lines once all
	 * circles of a chart are drawn.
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
	 * One measurement visit. A null height, weight or comments leaves that table cell empty, and a
	 * null height or weight also keeps that dot off its chart. The date must be set, because
	 * sorting and the table read it for every entry.
	 */
	public static class Data {
		public Float weight; // in grams
		public Float height; // in cm
		public LocalDate date;
		public String comments;

		public Data(LocalDate date, Float weightInGrams, Float heightInCm, String comments) {
			this.date = date;
			this.height = heightInCm;
			this.weight = weightInGrams;
			this.comments = comments;
		}
	}

	/**
	 * Days subtracted from each entry's age before it is placed on the chart x axis; the default 0
	 * plots by plain age from birthdate.
	 */
	private int nbJrsPremature = 0;
	private Sex sex;
	private Language language;
	private boolean blackAndWhite;

	private List<Data> datas;

	/**
	 * Requires datas, sex and language to be set, and birthdate whenever any entry has a height or
	 * weight, since plotting reads birthdate.dayFrom1970 directly. The caller's list is sorted in
	 * place by date.
	 */
	public byte[] render() throws Exception {
		if (datas == null) throw new NullPointerException("datas");

		Collections.sort(datas, new Comparator<Data>() {
			@Override
			public int compare(Data o1, Data o2) {
				return o1.date.compareTo(o2.date);
			}
		});
		
		byte[] pdf = GrowChartPdfUtil.readFile("LFA-WFA_Birth-24", this.getSex(), this.getLanguage(), this.isBlackAndWhite());
		
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		PdfReader reader = new PdfReader(pdf);
		// The stamper writes into output, but output holds nothing usable until stamper.close()
		// runs.
		PdfStamper stamper = new PdfStamper(reader, output);
		int page = 1; 
		PdfContentByte overContent = stamper.getOverContent(page);
		
		BaseFont font = BaseFont.createFont(BaseFont.HELVETICA, BaseFont.CP1252, BaseFont.NOT_EMBEDDED);
		overContent.setFontAndSize(font, 10);
		overContent.beginText();
		
		
		// Throws when sex or language is null or not one of the four known pairs, so the switches
		// below cover every value they can receive.
		SEX_N_LANGUAGE sexLang = this.getSexLang();
	
		float x = 0, y = 0;
		
		// Each header field is drawn only when set, at a position that depends on the sex and
		// language template.
		if (fullname != null) {
			switch(sexLang) {
			case BOYS_EN: x=400; y=730; break;
			case BOYS_FR: x=390; y=735; break;
			case GIRLS_EN: x=400; y=730; break;
			case GIRLS_FR: x=391-1; y=730-1; break;
			}
			
			overContent.showTextAligned(PdfContentByte.ALIGN_LEFT, fullname, x, y, 0);
		}
		
		if (birthdate != null) {
			switch(sexLang) {
			case BOYS_EN: x=395; y=716; break;
			case BOYS_FR: x=385; y=721; break;
			case GIRLS_EN: x=395; y=716; break;
			case GIRLS_FR: x=385; y=721-5.5f; break;
			}

			overContent.showTextAligned(PdfContentByte.ALIGN_LEFT, birthdate.formatSlash(), x, y, 0);
		}
		
		if (recordnumber != null) {
			switch(sexLang) {
			case BOYS_EN: x=526; y=716; break;
			case BOYS_FR: x=526; y=721; break;
			case GIRLS_EN: x=526; y=716; break;
			case GIRLS_FR: x=527-1; y=721-5.5f; break;
			}

			overContent.showTextAligned(PdfContentByte.ALIGN_LEFT, recordnumber, x, y, 0);
		}
		
		// Parent heights and gestational age use the same positions on all four templates.
		if (motherHeight != null) {
			x=320; y=178;

			overContent.showTextAligned(PdfContentByte.ALIGN_LEFT, motherHeight, x, y, 0);
		}
		
		if (fatherHeight != null) {
			x=320; y=166+0.5f;

			overContent.showTextAligned(PdfContentByte.ALIGN_LEFT, fatherHeight, x, y, 0);
		}
		
		if (gestionalAgeAtBirth != null) {
			x=508+2; y=166+0.5f;

			overContent.showTextAligned(PdfContentByte.ALIGN_LEFT, gestionalAgeAtBirth, x, y, 0);
		}
		
		
		// Bounds of the table box. The column widths below are added to xStart to find each
		// column's left edge; for example, the length text starts at 255.5 + 56 + 60 + 5 = 376.5.
		float xStart = 255.5f;
		float yStart = 72;
		float xEnd = 571.5f;
		float yEnd = 150;
		
		float dateXSize = 56;
		float ageXSize = 60;
		float lengthXSize = 57;
		float weightXSize = 60;
		
		overContent.setFontAndSize(font, 6);
		
		// Only the last nine entries fit in the table. With 13 entries, datasOffset is 4 and the
		// rows show entries 4 to 12.
		int reportTextLinesNumber = 9;
		int datasOffset = Math.max(0, datas.size() - reportTextLinesNumber);
		
		// When the first shown entry is not dated on the birthdate, or no birthdate is set, every
		// row moves down one line and the top row stays blank.
		boolean skipFirstLine = datas.size() > 0 && (birthdate == null || datas.get(0 + datasOffset).date.compareTo(birthdate) != 0);

		for(int i=0; i + datasOffset < datas.size(); i++) {
			Data data = datas.get(i + datasOffset);
			
			// Rows are 7.75 units apart, counting down from 144. Row 0 sits at y 144, or at 136.25
			// when the top row is left blank.
			if (skipFirstLine) {
				y = yEnd-6 - (i+1) * 7.75f;
			} else {
				y = yEnd-6 - i * 7.75f;
			}
			
			x = xStart+5;
			overContent.showTextAligned(PdfContentByte.ALIGN_LEFT, data.date.formatSlash(), x, y, 0);

			// The age column is left blank only for an entry dated exactly on the birthdate.
			if (birthdate == null || data.date.compareTo(birthdate) != 0) {
				x = xStart + dateXSize+5;
				overContent.showTextAligned(PdfContentByte.ALIGN_LEFT, Age.formatMonthDay(this.getBirthdate(), data.date), x, y, 0);
			}
			
			if (data.height != null) {
				x = xStart + dateXSize + ageXSize + 5;
				// The Float's text keeps its decimal, so 45f prints as 45.0 cm.
				overContent.showTextAligned(PdfContentByte.ALIGN_LEFT, String.valueOf(data.height) + " cm", x, y, 0);
			}
			
			if (data.weight != null ) {
				x = xStart + dateXSize + ageXSize + lengthXSize+5;
				// Weight is stored in grams and shown in kilograms, so 2000f prints as 2.0 kg.
				overContent.showTextAligned(PdfContentByte.ALIGN_LEFT, String.valueOf(data.weight/1000) + " kg", x, y, 0);
			}
			
			
			if (data.comments != null ) {
				x = xStart + dateXSize + ageXSize + lengthXSize+weightXSize+5;
				overContent.showTextAligned(PdfContentByte.ALIGN_LEFT, data.comments, x, y, 0);
			}			
		}
		// The text block must be closed before the path operators used for the charts below.
		overContent.endText();
		
		
		
		//
		// Length
		//
		
		switch(sexLang) {
		case BOYS_EN: xStart=125; 		yStart=251.5f; xEnd=516.7f; yEnd=689; break;
		case GIRLS_EN: xStart=125; 		yStart=251.5f; xEnd=516.7f; yEnd=689; break;
		case BOYS_FR: xStart=125.1f; 	yStart=252.5f; xEnd=516.7f; yEnd=689+1.1f; break;
		case GIRLS_FR: xStart=125; 		yStart=251.5f; xEnd=516.7f; yEnd=689; break;
		}
		
		// The length axis runs from 17 to 102 cm for both sexes, and the x axis from 0 to 730 days
		// of age.
		float minYValue = this.getSex() == Sex.BOYS ? 17 : 17;
		float maxYValue = this.getSex() == Sex.BOYS ? 102 : 102;
		float minXValue = 0;
		float maxXValue = 730;
		
		List<Point> dots = new ArrayList<LFA_WFA024.Point>();
		
		for(Data data : datas) {
			if (data.height == null) continue;
			
			// A 55 cm entry gives ry = (55 - 17) / 85 ≈ 0.447, so on the English grid y ≈ 251.5 +
			// 437.5 × 0.447 ≈ 447.1. Values outside 17 to 102 cm are not clamped.
			float ry = (data.height - minYValue) / (maxYValue - minYValue);
			float dayStart = data.date.dayFrom1970 - this.birthdate.dayFrom1970 - this.getNbJrsPremature() - minXValue;
			// Age in days, less nbJrsPremature, is clamped at 0, so a date before birth or inside
			// the premature offset sits on the left edge. Ages beyond 730 days are not clamped.
			dayStart = dayStart < 0 ? 0 : dayStart;
			float rx = dayStart / (maxXValue - minXValue);
			
			y = yStart + ((yEnd - yStart) * ry);
			x = xStart + ((xEnd - xStart) * rx);
						
			overContent.circle(x, y, 2);
			dots.add(new Point(x, y));
		}
		
		
		// Joins the dots from the latest date back to the earliest, adding to the same path as the
		// circles. Nothing is painted until stroke.
		for(int i=dots.size()-1; i>=0; --i) {
			overContent.lineTo(dots.get(i).x, dots.get(i).y);
		}
		
		
		
		//
		// Weight
		//
		switch(sexLang) {
		case BOYS_EN: xStart=125; 	yStart=72; xEnd=517.0f; yEnd=524; break;
		case GIRLS_EN: xStart=125; 	yStart=72; xEnd=517.0f; yEnd=524; break;
		case BOYS_FR: xStart=125.1f; 	yStart=72+1; xEnd=516.7f; yEnd=524+1; break;
		case GIRLS_FR: xStart=125; 	yStart=72; xEnd=516.7f; yEnd=524; break;
		}
		
		// The weight axis runs from 400 to 18000 g. A 4000 g entry gives ry = 3600 / 17600 ≈
		// 0.205, so on the English grid y ≈ 72 + 452 × 0.205 ≈ 164.5.
		minYValue = this.getSex() == Sex.BOYS ? 400 : 400;
		maxYValue = this.getSex() == Sex.BOYS ? 18000 : 18000;
		minXValue = 0;
		maxXValue = 730;
		
		
		dots = new ArrayList<LFA_WFA024.Point>();
		
		for(Data data : datas) {
			if (data.weight == null) continue;
			
			float ry = (data.weight - minYValue) / (maxYValue - minYValue);
			float dayStart = data.date.dayFrom1970 - this.birthdate.dayFrom1970 - this.getNbJrsPremature() - minXValue;
			dayStart = dayStart < 0 ? 0 : dayStart;
			float rx = dayStart / (maxXValue - minXValue);
			
			y = yStart + ((yEnd - yStart) * ry);
			x = xStart + ((xEnd - xStart) * rx);
						
			overContent.circle(x, y, 2);
			dots.add(new Point(x, y));
		}
		
		
		for(int i=dots.size()-1; i>=0; --i) {
			overContent.lineTo(dots.get(i).x, dots.get(i).y);
		}
		

		// This single stroke paints every circle and line of both charts.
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

	public String getMotherHeight() {
		return motherHeight;
	}

	public void setMotherHeight(String motherHeight) {
		this.motherHeight = motherHeight;
	}

	public String getFatherHeight() {
		return fatherHeight;
	}

	public void setFatherHeight(String fatherHeight) {
		this.fatherHeight = fatherHeight;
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

	
	public List<Data> getDatas() {
		return datas;
	}

	public void setDatas(List<Data> datas) {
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
	
	/**
	 * Chooses the layout by language first and then by sex. Any other pair, including a null sex
	 * or language, throws.
	 */
	private SEX_N_LANGUAGE getSexLang() throws Exception {
		if (this.getLanguage() == Language.EN) {
			if (this.getSex() == Sex.BOYS) return SEX_N_LANGUAGE.BOYS_EN;
			if (this.getSex() == Sex.GIRLS) return SEX_N_LANGUAGE.GIRLS_EN;
		}
		
		if (this.getLanguage() == Language.FR) {
			if (this.getSex() == Sex.BOYS) return SEX_N_LANGUAGE.BOYS_FR;
			if (this.getSex() == Sex.GIRLS) return SEX_N_LANGUAGE.GIRLS_FR;
		}
		
		throw new Exception("unsupported combinaison of sex and language " + this.getSex() + ", " + this.getLanguage());
	}
	
	
	
	// test only
	public static void main(String[] args) throws Exception {
		String name = "Alex Sample";
		LocalDate birthdate = Age.parse("2011/08/14");
		String recordnumber = "00015";
		String motherHeight = "150 cm";
		String fatherHeight = "170 cm";
		String gestionalAgeAtBirth = "40";
		
		// Thirteen entries, two dates appearing twice, and a last entry with no measurements. The
		// table therefore shows only the last nine entries, leaves its top row blank because the
		// first shown date is not the birthdate, and lists the final entry with only its date and
		// age.
		List<Data> datas = new ArrayList<Data>();
		datas.add(new Data(Age.parse("2012/01/01"), 2000f, 45f, "bebe"));
		datas.add(new Data(Age.parse("2012/02/01"), 3000f, 50f, "mignon"));
		datas.add(new Data(Age.parse("2012/03/01"), 4000f, 55f, "joue"));
		datas.add(new Data(Age.parse("2012/04/01"), 5000f, 65f, "dort"));
		datas.add(new Data(Age.parse("2012/04/01"), 6000f, 70f, "rie"));
		datas.add(new Data(Age.parse("2012/05/01"), 7000f, 75f, "pleure"));
		datas.add(new Data(Age.parse("2012/06/01"), 8000f, 80f, "boie"));
		datas.add(new Data(Age.parse("2012/07/01"), 9000f, 81f, "crie"));
		datas.add(new Data(Age.parse("2012/08/01"), 10000f, 83f, "sourie"));
		datas.add(new Data(Age.parse("2012/09/01"), 12000f, 87f, "marche"));
		datas.add(new Data(Age.parse("2012/10/01"), 14000f, 90f, "tombe"));
		// 102 cm is the top of the length axis, so this dot lands on the upper edge of the grid.
		datas.add(new Data(Age.parse("2012/11/01"), 16000f, 102f, "attape"));
		datas.add(new Data(Age.parse("2012/11/01"), null, null, null));
		
		LFA_WFA024 report = new LFA_WFA024();
		
		report.setBirthdate(birthdate);
		report.setFatherHeight("170 cm");
		report.setMotherHeight("150 cm");
		report.setGestionalAgeAtBirth("40");
		report.setRecordnumber("00015");
		report.setFullname("Alex Sample");
		report.setDatas(datas);
		report.setSex(Sex.GIRLS);
		report.setLanguage(Language.EN);
		report.setBlackAndWhite(false);
		
		byte[] pdf = report.render();
		
		GrowChartPdfUtil.showWithExternalViewer(pdf);
	}
}
