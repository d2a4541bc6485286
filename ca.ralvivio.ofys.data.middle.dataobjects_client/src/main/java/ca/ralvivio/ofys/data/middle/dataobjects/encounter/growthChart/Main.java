/*
 * Builds two sample reports for girls in French, one with BMI_219 and one with HFA_WFA219. It
 * joins them into a single PDF and opens the result in an external viewer. Each builder fills a
 * report through its setters with thirteen dated entries, the last one with every value null, and
 * returns the rendered bytes. Both reports are fully rendered before joining, so an exception from
 * either one stops main before anything is shown.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.encounter.growthChart;

import ca.ralvivio.ofys.data.middle.dataobjects.pdf.PdfUtil;
import ca.ralvivio.util1.date.LocalDate;

import java.util.ArrayList;
import java.util.List;

// just a test to show the different report outputs.
public class Main {
	
	public static void main(String[] args) throws Exception {
		byte[] renderBMI219 = renderBMI219();
		byte[] renderHFA_WFA219 = renderHFA_WFA219();
		
		
		// The argument order sets the page order, so the BMI pages come first.
		byte[] pdf = PdfUtil.joinPdfs(renderBMI219, renderHFA_WFA219);
		
		GrowChartPdfUtil.showWithExternalViewer(pdf);
	}
		
	private static byte[] renderHFA_WFA219() throws Exception {
		String name = "Alex Sample";
		LocalDate birthdate = Age.parse("2000/08/14");
		String recordnumber = "00015";
		
		// Each DATA entry holds a date, two numbers and a comment.
		List<HFA_WFA219.DATA> datas = new ArrayList<HFA_WFA219.DATA>();
		datas.add(new HFA_WFA219.DATA(Age.parse("2002/01/01"), 80f, 15f, "bebe"));
		datas.add(new HFA_WFA219.DATA(Age.parse("2003/02/01"), 90f, 16f, "mignon"));
		datas.add(new HFA_WFA219.DATA(Age.parse("2004/03/01"), 100f, 18f, "joue"));
		datas.add(new HFA_WFA219.DATA(Age.parse("2005/04/01"), 105f, 19f, "dort"));
		datas.add(new HFA_WFA219.DATA(Age.parse("2006/04/01"), 120f, 30f, "rie"));
		datas.add(new HFA_WFA219.DATA(Age.parse("2007/05/01"), 130f, 35f, "pleure"));
		datas.add(new HFA_WFA219.DATA(Age.parse("2008/06/01"), 150f, 35f, "boie"));
		datas.add(new HFA_WFA219.DATA(Age.parse("2009/07/01"), 170f, 35f, "crie"));
		datas.add(new HFA_WFA219.DATA(Age.parse("2010/08/01"), 171f, 35f, "sourie"));
		datas.add(new HFA_WFA219.DATA(Age.parse("2011/09/01"), 174f, 36f, "marche"));
		datas.add(new HFA_WFA219.DATA(Age.parse("2012/10/01"), 177f, 36f, "tombe"));
		datas.add(new HFA_WFA219.DATA(Age.parse("2015/11/01"), 195f, 50f, "attape"));
		// This entry carries only its date, with every value null.
		datas.add(new HFA_WFA219.DATA(Age.parse("2016/11/01"), null, null, null));

		HFA_WFA219 report = new HFA_WFA219();
		
		report.setBirthdate(birthdate);
		// HFA_WFA219 takes parent heights as floats, while the BMI report takes them as text.
		report.setMotherHeight(170f);
		report.setFatherHeight(170f);
		report.setRecordnumber("00015");
		report.setFullname("Alex Sample");
		report.setDatas(datas);
		report.setSex(Sex.GIRLS);
		report.setLanguage(Language.FR);
		report.setBlackAndWhite(false);
		
		return report.render();
	}
	
	
	private static byte[] renderBMI219() throws Exception {
		String name = "Alex Sample";
		LocalDate birthdate = Age.parse("2000/08/14");
		String recordnumber = "00015";
		String motherHeight = "150 cm";
		String fatherHeight = "170 cm";
		String gestionalAgeAtBirth = "40";
		
		// Each BMI_219.Data entry holds a date, three numbers and a comment.
		List<BMI_219.Data> datas = new ArrayList<BMI_219.Data>();
		datas.add(new BMI_219.Data(Age.parse("2002/01/01"), 2000f, 45f, 19f, "bebe"));
		datas.add(new BMI_219.Data(Age.parse("2003/02/01"), 3000f, 50f, 20f, "mignon"));
		datas.add(new BMI_219.Data(Age.parse("2004/03/01"), 4000f, 55f, 21f, "joue"));
		datas.add(new BMI_219.Data(Age.parse("2005/04/01"), 5000f, 65f, 22f, "dort"));
		datas.add(new BMI_219.Data(Age.parse("2006/04/01"), 6000f, 70f, 23f, "rie"));
		datas.add(new BMI_219.Data(Age.parse("2007/05/01"), 7000f, 75f, 24f, "pleure"));
		datas.add(new BMI_219.Data(Age.parse("2008/06/01"), 8000f, 80f, 25f, "boie"));
		datas.add(new BMI_219.Data(Age.parse("2009/07/01"), 9000f, 81f, 26f, "crie"));
		datas.add(new BMI_219.Data(Age.parse("2010/08/01"), 10000f, 83f, 27f, "sourie"));
		datas.add(new BMI_219.Data(Age.parse("2012/09/01"), 12000f, 87f, 28f, "marche"));
		datas.add(new BMI_219.Data(Age.parse("2013/10/01"), 14000f, 90f, 29f, "tombe"));
		datas.add(new BMI_219.Data(Age.parse("2015/11/01"), 16000f, 102f, 30f, "attape"));
		// This entry carries only its date, with every value null.
		datas.add(new BMI_219.Data(Age.parse("2016/11/01"), null, null, null, null));
		
		BMI_219 report = new BMI_219();
		
		// The header values match the HFA_WFA219 report, except that gestational age is also set
		// here and the parent heights are given as text.
		report.setBirthdate(birthdate);
		report.setFatherHeight("170 cm");
		report.setMotherHeight("150 cm");
		report.setGestionalAgeAtBirth("40");
		report.setRecordnumber("00015");
		report.setFullname("Alex Sample");
		report.setDatas(datas);
		report.setSex(Sex.GIRLS);
		report.setLanguage(Language.FR);
		report.setBlackAndWhite(false);
		
		return report.render();
	}
}
