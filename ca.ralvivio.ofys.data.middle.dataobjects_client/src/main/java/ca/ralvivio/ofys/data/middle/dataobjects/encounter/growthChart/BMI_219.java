/*
 * Fills a BMI growth-chart PDF template with a patient header, a table of the latest measurements
 * and a plotted BMI curve, and returns the result as bytes. Callers set fields through the
 * setters, at least datas, sex and language, and then call render. render sorts the entries by
 * date, loads the matching template through GrowChartPdfUtil and writes text and drawings onto
 * page 1 with a PdfStamper, formatting ages with Age.formatYearMonth. main builds sample data and
 * renders every language and sex combination.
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

public class BMI_219 {

	private String fullname;
	private LocalDate birthdate;
	private String recordnumber;
	private String motherHeight;
	private String fatherHeight;
	private String gestionalAgeAtBirth;
	private Sex sex;
	private Language language;
	private boolean blackAndWhite;
	private List<Data> datas;
	/**
	 * Page coordinates of one plotted BMI value, kept so the curve can be drawn after all the
	 * circles.
	 */
	private static class Point{
		float x, y;
		public Point(float x, float y) {
			super();
			this.x = x;
			this.y = y;
		}
	}
	public static class Data{
		/**
		 * weight is in grams, because render divides it by 1000 before printing kg; imc is the BMI
		 * value used in both the table and the plot.
		 */
		public Float weight, height, imc;
		public LocalDate date;
		public String comments;
		
		public Data(LocalDate date, Float weight, Float height, Float imc,
				String comments) {
			super();
			this.date = date;
			this.height = height;
			this.weight = weight;
			this.imc = imc;
			this.comments = comments;
		}
		
	}

	public byte[] render() throws Exception {
		if(datas==null) throw new NullPointerException("datas");
		// Sorts the caller's list in place, so the list given to setDatas comes back reordered;
		// every entry needs a non-null date.
		Collections.sort(datas, new Comparator<Data>() {

			@Override
			public int compare(Data o1, Data o2) {
				return o1.date.compareTo(o2.date);
			}
		});
		// Picks the template by base name, sex, language and colour mode; sex and language must be
		// set, because readFile calls name() on them.
		byte[] pdf = GrowChartPdfUtil.readFile("BMI_2-19", getSex(), getLanguage(), isBlackAndWhite());
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		PdfReader reader = new PdfReader(pdf);
		PdfStamper stamper = new PdfStamper(reader, output);
		int page=1;
		PdfContentByte overContent = stamper.getOverContent(page);
		// Standard Helvetica with CP1252 encoding, not embedded; the header uses 10 points and the
		// table later uses 6.
		BaseFont font = BaseFont.createFont(BaseFont.HELVETICA, BaseFont.CP1252, false);
		overContent.setFontAndSize(font, 10);

		overContent.beginText();
		float x=400f;
		float y=730f;
		// The French boys template places its header fields differently, so the name and birthdate
		// move 10 left and 5 up there, and the record number moves only 5 up.
		if(getLanguage() == Language.FR && getSex() == Sex.BOYS){
			x=x-10f;
			y=y+5f;
		}
		overContent.showTextAligned(Element.ALIGN_LEFT, getFullname(), x, y, 0f);
		if(birthdate!=null){
			x=395f;
			y=716f;
			if(getLanguage() == Language.FR && getSex() == Sex.BOYS){
				x=x-10f;
				y=y+5f;
			}
			overContent.showTextAligned(Element.ALIGN_LEFT, birthdate.formatSlash(), x, y, 0f);
		}
		x=526f;
		y=716f;
		if(getLanguage() == Language.FR && getSex() == Sex.BOYS){
			y=y+5f;
		}
		if(recordnumber!=null) overContent.showTextAligned(Element.ALIGN_LEFT, recordnumber, x, y, 0f);

		float xStart=72f;
		float xEnd=517f;
		float yEnd=676.25f;
		float BATCH_Y_SIZE=7.68f;
		float dateXSize=45f;
		float ageXSize=50f;
		float lengthXSize = 45f;
		float weightXSize = 45f;
		float imcXSize = 45f;


		overContent.setFontAndSize(font, 6);
		// Only the latest rows fit the table: 15 for boys and 13 otherwise. With 17 entries for a
		// boy, datasOffset is 2 and the two earliest entries are left out.
		int reportTextLinesNumber = sex==Sex.BOYS ? 15 : 13; 
		int datasOffset = Math.max(0, datas.size()-reportTextLinesNumber);
		for(int i=0; i+datasOffset<datas.size(); i++){
			Data data = datas.get(i+datasOffset);
			// Each row sits 7.68 points below the one before, and the first row is at 670.25.
			y=yEnd-6f-i*BATCH_Y_SIZE;
			// The columns start at x 77 for the date, 122 for age, 172 for weight, 217 for height,
			// 262 for BMI and 308 for comments.
			x=xStart+5f;
			overContent.showTextAligned(Element.ALIGN_LEFT, data.date.formatSlash(), x, y, 0f);
			x=xStart+dateXSize+5f;
			overContent.showTextAligned(Element.ALIGN_LEFT, Age.formatYearMonth(birthdate, data.date), x, y, 0f);
			if(data.weight!=null){
				x=xStart+dateXSize+ageXSize+5f;
				// A weight of 2000 prints as 2.0 kg.
				overContent.showTextAligned(Element.ALIGN_LEFT, String.valueOf(data.weight/1000f)+" kg", x, y, 0f);
			}
			if(data.height!=null){
				x=xStart+dateXSize+ageXSize+lengthXSize+5f;
				overContent.showTextAligned(Element.ALIGN_LEFT, String.valueOf(data.height)+" cm", x, y, 0f);
			}
			if(data.imc!=null){
				x=xStart+dateXSize+ageXSize+lengthXSize+weightXSize+5f;
				// One decimal place, using the decimal separator of the default locale.
				overContent.showTextAligned(Element.ALIGN_LEFT, String.format("%.1f",data.imc), x, y, 0f);
			}
			if(data.comments!=null){
				x=xStart+dateXSize+ageXSize+lengthXSize+weightXSize+imcXSize+6f;
				overContent.showTextAligned(Element.ALIGN_LEFT, data.comments, x, y, 0f);
			}
		}
		overContent.endText();
		
		
		// Bounds of the plot area: BMI maps to y and age in months, from 24 to 228, maps to x; the
		// BMI range is 10 to 41 for boys and 11 to 42 otherwise.
		xStart=112f;
		float yStart=94f;
		xEnd=530.5f;
		yEnd=684f;
		
		float minYValue=getSex()==Sex.BOYS ? 10f : 11f;
		float maxYValue=getSex()==Sex.BOYS ? 41f : 42f;
		float minXValue=24f;
		float maxXValue=228f;

		List<Point> dots= new ArrayList<Point>();
		for(Data data:datas){
			// Entries without a BMI are skipped here but still appear in the table.
			if(data.imc==null) continue;
			// Linear mapping: for a boy with BMI 20 at 60 months, r = 10/31 ≈ 0.323 gives y ≈
			// 284.3 and rx = 36/204 ≈ 0.176 gives x ≈ 185.9.
			float r = (data.imc-minYValue)/(maxYValue-minYValue);
			float rx = (data.date.getMonthDiff(birthdate)-minXValue)/(maxXValue-minXValue);
			y = yStart +(yEnd-yStart)*r;
			x = xStart+(xEnd-xStart)*rx;
			//plot: circle
			overContent.circle(x, y, 2);
			//plot dots
			dots.add(new Point(x,y));
		}
		// Joins the stored points from the latest back to the earliest and then strokes the path
		// once.
		for(int i = dots.size()-1; i>=0; i--) overContent.lineTo(dots.get(i).x, dots.get(i).y);
		overContent.stroke();
		// Closing the stamper writes the finished PDF into output, so the bytes are complete only
		// after this call.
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
	 * Renders the sample data in colour for every language and sex pair and opens each result in
	 * an external viewer.
	 */
	public static void main(String[] args) throws Exception {
		String name = "Jane Sample";
		LocalDate birthdate = Age.parse("1999/08/14");
		String recordnumber = "00015";
		String motherHeight = "150 cm";
		String fatherHeight = "170 cm";
		String gestionalAgeAtBirth = "40";
		List<Data> datas = new ArrayList<Data>();
		datas.add(new Data(Age.parse("2001/01/01"), 2000f, 45f, 19f, "bebe"));
		datas.add(new Data(Age.parse("2002/01/01"), 3000f, 45f, 19f, "bebe"));
		datas.add(new Data(Age.parse("2003/02/01"), 4000f, 50f, 20f, "mignon"));
		datas.add(new Data(Age.parse("2004/03/01"), 5900f, 55f, 21f, "joue"));
		datas.add(new Data(Age.parse("2005/04/01"), 6000f, 65f, 22f, "dort"));
		datas.add(new Data(Age.parse("2006/04/01"), 7500f, 70f, 23f, "rie"));
		datas.add(new Data(Age.parse("2007/05/01"), 9000f, 75f, 24f, "pleure"));
		datas.add(new Data(Age.parse("2008/06/01"), 8700f, 80f, 25f, "boie"));
		datas.add(new Data(Age.parse("2009/07/01"), 10000f, 81f, 26f, "crie"));
		datas.add(new Data(Age.parse("2010/08/01"), 10000f, 83f, 27f, "sourie"));
		datas.add(new Data(Age.parse("2011/09/01"), 12000f, 87f, 28f, "marche"));
		datas.add(new Data(Age.parse("2012/10/01"), 14000f, 90f, 29f, "tombe"));
		datas.add(new Data(Age.parse("2013/11/01"), 16000f, 102f, 34f, "attape"));
		// An entry with only a date shows its date and age in the table and is left off the plot.
		datas.add(new Data(Age.parse("2014/11/01"), null, null, null,null));
		datas.add(new Data(Age.parse("2014/12/01"), 15500f, 102f, 32f, "attape"));
		datas.add(new Data(Age.parse("2015/03/01"), 14000f, 102f, 31f, "attape"));
		datas.add(new Data(Age.parse("2016/11/01"), 20000f, 102f, 30f, "attape"));

		BMI_219 report = new BMI_219();
		report.setBirthdate(birthdate);
		report.setFatherHeight(fatherHeight);
		report.setMotherHeight(motherHeight);
		report.setGestionalAgeAtBirth(gestionalAgeAtBirth);
		report.setRecordnumber(recordnumber);
		report.setFullname(name);
		report.setDatas(datas);

		for(Language language : Language.values()){
			for(Sex sex :Sex.values()){
				report.setSex(sex);
				report.setLanguage(language);
				report.setBlackAndWhite(false);
				byte[] pdf = report.render();
				GrowChartPdfUtil.showWithExternalViewer(pdf);
			}
		}
	}

}
