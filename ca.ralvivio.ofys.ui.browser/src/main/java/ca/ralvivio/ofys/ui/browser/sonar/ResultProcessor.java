/*
 * Compile-time annotation processor for Result: in each round it prints the url of every element
 * annotated with Result to standard output.
 */
package ca.ralvivio.ofys.ui.browser.sonar;

import java.util.Set;

import javax.annotation.processing.AbstractProcessor;
import javax.annotation.processing.RoundEnvironment;
import javax.annotation.processing.SupportedAnnotationTypes;
import javax.annotation.processing.SupportedSourceVersion;
import javax.lang.model.SourceVersion;
import javax.lang.model.element.Element;
import javax.lang.model.element.TypeElement;

@SupportedAnnotationTypes("ca.ralvivio.ofys.ui.browser.sonar.Result")
@SupportedSourceVersion(SourceVersion.RELEASE_6)
public class ResultProcessor extends AbstractProcessor {
	@Override
	public boolean process(
			Set<? extends TypeElement> annotations,
			RoundEnvironment roundEnv) {
		
		for (TypeElement te : annotations) {
			for (Element element : roundEnv.getElementsAnnotatedWith(te)) {
				Result res = element.getAnnotation(Result.class);
				System.out.println("*******TEST RESULT URL FOR SONAR WEBSOCKET *********::::::"+ res.url());
			}
		}

		// Returning false leaves Result unclaimed, so other processors may still handle it.
		return false;
	}
}
