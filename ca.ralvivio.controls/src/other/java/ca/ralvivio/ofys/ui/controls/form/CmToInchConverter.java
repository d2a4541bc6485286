/*
 * Converts centimetres to inches by multiplying by the ratio and back by dividing by it, passes
 * null through unchanged, and labels the units cm and inch.
 */
package ca.ralvivio.ofys.ui.controls.form;

public class CmToInchConverter implements INumberConverter
{
    private static final double ratio = 0.393700787;

    @Override
    public Double convert(Double cm)
    {
        return cm == null ? null : ratio * cm;
    }

    @Override
    public Double inverse(Double inch)
    {
        return inch == null ? null : inch / ratio;
    }

    @Override
    public String getFromUnitText()
    {
        return "cm";
    }

    @Override
    public String getToUnitText()
    {
        return "inch";
    }
}
