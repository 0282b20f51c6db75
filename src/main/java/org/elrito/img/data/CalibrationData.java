/*
 * Keeps an image's spatial calibration and draws a scale bar from it. The calibration covers the
 * ratio that maps one image pixel to a length, a mode flag, the output unit id, offsets and a
 * reference line. The constructor seeds the mode and ratio from resolution fields in a TIFF
 * directory property, and otherwise falls back to uncalibrated pixels. getCalibRatio and getUnit
 * turn the stored ratio, mode and unit id into the value and label used by drawScale,
 * getCalibRatioText and getMeasurementsAdapter. drawScale relies on ajustShowScale, which picks a
 * round bar length through findGeometricSuite, bounded by maxLength.
 */
package org.elrito.img.data;

import com.sun.media.jai.codec.TIFFDirectory;
import com.sun.media.jai.codec.TIFFField;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import javax.media.jai.PlanarImage;

import org.elrito.CalibrationView;
import org.elrito.ImageDisplay;
import org.elrito.graphic.data.LineGraphic;
import org.elrito.graphic.measure.MeasurementsAdapter;
import org.elrito.tools.DecFormater;
import org.elrito.tools.Unit;

/**
 * 
 * CalibrationData class contain calibration informations
 */

public class CalibrationData implements Serializable
{
	private static final long serialVersionUID= 6417774157639566367L;

	/**
	 * Transient, so an instance read back from a stream holds 0 here, not 200, until setMaxLength
	 * is called. ajustShowScale bounds the bar by this value.
	 */
	private transient int maxLength= 200; // Length max in pixel of scale bar
	/**
	 * getRatioInMeter and getCalibRatio treat values of zero or below as uncalibrated, and
	 * getCalibRatio overwrites them with 1.
	 */
	private double calibRatio= 1;
	private LineGraphic line= null;
	private double knownDistInput= 1;
	private int calibUnit= 1;
	/**
	 * Only 0 counts as uncalibrated in isUnCalibrated, getUnit and getOutputUnit; any other value
	 * is treated as calibrated.
	 */
	private int calibMode= 0; // 0: no calib - 1: with Dpi 

	/**
	 * Stays at 4000 unless the constructor finds a usable resolution or setScanDpiValue changes
	 * it.
	 */
	private int scanDpiValue= 4000;
	
	/**
	 * Unit id resolved through Unit.getCurrentIdUnit; ignored while calibMode is 0.
	 */
	private int outputUnit= 1;	// default Unit for calibration	
	private int offsetX= 0;	// offset X
	private int offsetY= 0; // offset Y

	// =================================================================================
	/**
	 * Constructor CalibrationData
	 * 
	 * @param image
	 */
	public CalibrationData( PlanarImage image )
	{
		// A result of 0 means no usable square resolution was found, so the default ratio and dpi
		// stay in place.
		int fileVal= getResolutionInDpi( image );

		if ( fileVal <= 0 )
		{
			calibMode= 0;
		}
		else
		{
			// DPI in file
			calibMode= 1;
			scanDpiValue= fileVal;
			calibRatio= CalibrationView.convertDpiToFactor( scanDpiValue );
		}
	}

	// =================================================================================
	/**
	 * Method getResolutionInDpi
	 * 
	 * Get TIFF directory information
	 * 
	 * @param image
	 * @return Resolution (square only) 
	 */
	public static int getResolutionInDpi( PlanarImage image )
	{

		// Works only when the image carries a TIFFDirectory under the tiff_directory property; any
		// other image gives 0.
		if ( image.getProperty( "tiff_directory" ) instanceof TIFFDirectory )
		{
			com.sun.media.jai.codec.TIFFDirectory dir= ( TIFFDirectory )image.getProperty( "tiff_directory" );
			TIFFField fieldx= dir.getField( 282 );
			TIFFField fieldy= dir.getField( 283 );			 
			TIFFField fieldUnit= dir.getField( 296 );			 
			
			// All three fields must be present, and the third must start with the value 2,
			// accepted either as the number or as the digit character.
			if ( fieldx!=null && fieldy!=null && fieldUnit!=null )
			{
				char c=fieldUnit.getAsChars()[0];
				
				if ( c == 2 || c == '2' )  
				{
					// Values are truncated to int before comparing, so 299.6 and 299.2 both become
					// 299 and count as equal.
					int resolutionx= (int)fieldx.getAsDouble( 0 );
					int resolutiony= (int)fieldy.getAsDouble( 0 );
					
					// Differing values fall through to 0, so non-square resolutions leave the
					// image uncalibrated.
					if ( resolutionx == resolutiony )
					return resolutionx;
					
				}
			}				
		}
			
		return 0;
	}
	
	// =================================================================================
	public double getRatioInMeter()
	{
		// Unlike getCalibRatio, this leaves calibRatio untouched and returns 1 for uncalibrated
		// images without any unit conversion.
		if ( calibRatio<=0 || isUnCalibrated() )
		{
			return 1; 
		}

		return calibRatio;
	}
	
	// =================================================================================
	public double getCalibRatio()
	{
		Unit unit= Unit.getCurrentIdUnit( outputUnit );
		
		// An uncalibrated mode or a non-positive ratio is repaired in place: calibRatio becomes 1
		// and the pixel unit is used, so this getter can change stored state.
		if ( calibRatio <= 0 || isUnCalibrated() ) 
		{
			calibRatio= 1;
			unit= Unit.PIXEL;
		}

		double ratio= calibRatio;
		
		// For pixels the ratio is forced to 1 even when calibRatio holds another value, so the
		// result is the pixel unit's conversion of 1.
		if ( unit.equals( Unit.PIXEL ) )
		{
			ratio= 1;
		}
		
		return unit.getConversionRatio( ratio );
	}

	// =================================================================================
	public void setCalibRatio( double calibRatio )
	{
		this.calibRatio= calibRatio;
	}

	// =================================================================================
	public boolean isUnCalibrated()
	{
		return calibMode == 0;
	}

	// =================================================================================
	public void updtateShowScale( ImageDisplay canvas )
	{  
		// Repaints only the bottom 35 pixels of the canvas, where drawScale puts the bar. The
		// width is the configured maximum length plus 120 pixels for the label.
		canvas.repaint(
						0,
						canvas.getHeight()-35,
						canvas.getImageFrame().getSettingsData().getCal2maxLength()+120,
						35 );
	}
	
	// =================================================================================
	private double ajustShowScale( double ratio )
	{  
		// Starts from the power of ten at or below maxLength*ratio. With maxLength 200 and ratio
		// 0.003, log10(0.6) is about -0.22, which truncates to 0, so scaleLength is 1 and the bar
		// would be about 333 pixels.
		double loagrithm= (Math.log(maxLength*ratio)/Math.log(10)); 
		int pow= (int)loagrithm; 
		double scaleLength= Math.pow(10, pow);
		double scaleSize= scaleLength/ratio;

		int loop=0;
		
		// Shrinks along the 1, 0.5, 0.1, 0.05 sequence until the bar fits. In the example, 1
		// becomes 0.5 and the bar becomes about 166.7 pixels, which is returned. After 100 steps
		// it gives up with 0.
		while ( (int)scaleSize > maxLength )
		{
			scaleLength /=  findGeometricSuite( scaleLength , false);
			scaleSize= scaleLength/ratio;
			loop++;
			
			if ( loop > 100 ) return 0;
		}
		
		loop=0;
		
		// A bar under 20 pixels is widened once by 2 or 5 and is not checked against maxLength
		// again.
		if ( (int)scaleSize < 20 )
		{
			scaleLength *= findGeometricSuite( scaleLength , true);
			scaleSize= scaleLength/ratio;
		}
		
		return scaleSize;
	}

	// =================================================================================
	public double findGeometricSuite( double length, boolean increase )
	{
		// Classifies the length by its decimal text: any '5' anywhere in it (as in 15.0), or
		// failing that a '4.9', marks it as a 5-type value.
		String val= String.valueOf(length);
		int firstIndex= val.indexOf("5");

		if ( firstIndex == -1 ) 
		{
			firstIndex= val.indexOf("4.9");
			
			if ( firstIndex >=0 )
				val="";
		}
		
		// Shrinking divides 5-type values by 5 and others by 2 (1 to 0.5, 0.5 to 0.1). Growing
		// multiplies 5-type values by 2 and others by 5 (0.5 to 1, 1 to 5).
		if (firstIndex != -1 && increase || firstIndex == -1 && !increase) 
		{
			return 2;
		}
			
		return 5;
	}

	// =================================================================================
	/**
	 * Method drawScale
	 * 
	 * Draw dynamicals scale bar
	 *
	 */
	public void drawScale( Graphics2D g2d, double posy ,double viewScale )
	{  
		// left position in screen pixel
		double posx=5; 
		
		// transform size of 1 pixel in screen in pixel in image 
		double ratio= getCalibRatio() / viewScale; 
		
		// get the scalebar size in pixel
		double scaleSize= ajustShowScale( ratio );
		
		// A 0 from ajustShowScale means it gave up, so nothing is drawn and the graphics state is
		// not touched.
		if ( scaleSize <= 0 ) return;
		
		// Converts the bar's screen length back into output units for the label; with ratio 0.003
		// and a bar of about 166.7 pixels this is 0.5.
		double scaleLength= scaleSize * ratio;
		String str;

		// Below 0.001 and above 50000 the label uses scientific notation; other values below 1
		// keep four decimals, and the rest keep two.
		if ( scaleLength < 1 )
		{
			if ( scaleLength < 0.001 ) 
				str = DecFormater.scientificFormat( scaleLength ); 
			else str = DecFormater.fourDecimal( scaleLength );
		}
		else 
		{
			if ( scaleLength > 50000 ) 
				str = DecFormater.scientificFormat( scaleLength ); 
			else str = DecFormater.twoDecimal( scaleLength );
		}
		
		str += " " + getUnit(); 
		
		// The label width plus 5 pixels widens the white backing box, so the text drawn at the
		// right end of the bar stays on it.
		int strLength= g2d.getFont().getStringBounds( str , g2d.getFontRenderContext() ).getBounds().width+5;

		g2d.setColor( Color.white ); 
		// The box runs from 2 pixels left of the bar to 26 pixels above posy, which covers the
		// text baseline 15 pixels up and the end ticks.
		g2d.fillRect( (int)posx-2 ,( (int)posy-26), (int)scaleSize+strLength, 28 );
	
		g2d.setColor( Color.black );  
		g2d.drawString( "0", (int)posx, ((int)posy)-15 );
		g2d.drawString( str, (int)posx+(int)scaleSize, ((int)posy)-15 );

		// Antialiasing is on only while the bar is drawn and is then switched off, not restored to
		// its earlier value. The color and stroke are also left changed.
		g2d.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );
			
		Line2D line= new Line2D.Double();		
		line.setLine( posx, posy , posx + scaleSize, posy );
		g2d.setStroke( new BasicStroke( 1 ) );
		g2d.draw( line ); 
		line.setLine( posx, posy-15 , posx, posy );
		g2d.draw( line );  
		line.setLine( posx + scaleSize, posy-15 , posx + scaleSize, posy );
		g2d.draw( line );
		
		// draw 5 rectangles in the scale
		double divSquare= scaleSize / 5;
		Rectangle2D rect= new Rectangle2D.Double();
		rect.setRect( posx, posy-11, divSquare, 10 );

		// Five equal blocks sit in a 10 pixel band just above posy, dark gray at even indexes and
		// light gray at odd ones.
		for ( int i= 0; i <5; i++  )
		{ 
			rect.setRect( posx+(divSquare*i), posy-10, divSquare, 10 );
			
			if ( i % 2 == 0 )
			{
				g2d.setColor( Color.darkGray );
			}
			else
			{
				g2d.setColor( Color.lightGray );
			}
			
			g2d.fill(rect);
		}
		
		g2d.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF );
	}

	// =================================================================================
	public String getCalibRatioText()
	{
		return getCalibRatioText( getCalibRatio(), getUnit() );
	}

	// =================================================================================
	public static String getCalibRatioText( double ratio, String unit )
	{
		String str;
		
		// Ratios below 0.01 or above 1000 use scientific notation to keep the label short.
		if ( ratio < 0.01 || ratio > 1000 )
		{
			str= DecFormater.scientificFormat( ratio );
		}
		else
		{
			str= DecFormater.heightDecimal( ratio );
		}
		
		str= "Ratio: 1 pix " + " = " + str + " " + unit;
		
		return str;
	}
	
	// =================================================================================
	public String getUnit()
	{
		String unitText= "";
		
		// Uncalibrated images are always labelled in pixels, whatever outputUnit holds;
		// getOutputUnit applies the same rule to the unit itself.
		if ( calibMode == 0 ) unitText= Unit.PIXEL.getAbbreviation();
		else unitText= Unit.getCurrentIdUnit( outputUnit ).getAbbreviation();
			
		return unitText;
	}

	// =================================================================================
	public int getCalibMode()
	{
		return calibMode;
	}

	// =================================================================================
	public void setCalibMode( int calibMode )
	{
		this.calibMode= calibMode;
	}


	// =================================================================================
	public double getKnownDistInput()
	{
		return knownDistInput;
	}

	// =================================================================================
	public void setKnownDistInput( double knownDistInput )
	{
		this.knownDistInput= knownDistInput;
	}

	// =================================================================================
	/**
	 * Method getCalibUnit
	 * 
	 * Get the unit index
	 * @see Unit
	 * 
	 * @return the unit index
	 */
	public int getCalibUnit()
	{
		return calibUnit;
	}

	// =================================================================================
	public void setCalibUnit( int calibUnit )
	{
		this.calibUnit= calibUnit;
	}

	// =================================================================================
	/**
	 * @return the line
	 */
	public LineGraphic getLine()
	{
		return line;
	}

	// =================================================================================
	/**
	 * @param line the line to set
	 */
	public void setLine( LineGraphic line )
	{
		this.line= line;
	}

	// =================================================================================
	/**
	 * Method getScanDpiValue
	 * 
	 * @return Resolution in the image file 
	 */
	public int getScanDpiValue()
	{
		return scanDpiValue;
	}

	// =================================================================================
	/**
	 * Method getOffsetX
	 * 
	 * @return offset X
	 */
	public int getOffsetX()
	{
		return offsetX;
	}

	// =================================================================================
	/**
	 * Method getOffsetY
	 * 
	 * @return offset Y
	 */
	public int getOffsetY()
	{
		return offsetY;
	}

	// =================================================================================
	/**
	 * Method getMeasurementsAdapter
	 * 
	 * @param keepPosInPixels
	 * @param upYaxis
	 * @param imageHeight
	 * @return
	 */
	public MeasurementsAdapter getMeasurementsAdapter
								( boolean keepPosInPixels, boolean upYaxis, int imageHeight  )
	{
		// getCalibRatio may reset calibRatio to 1 before the adapter receives it; the offsets and
		// unit label are passed as stored.
		return new MeasurementsAdapter( 
						getCalibRatio(), keepPosInPixels,
						offsetX, offsetY, upYaxis, imageHeight,
						getUnit() );
	}

	// =================================================================================
	public Unit getOutputUnit()
	{
		return ( calibMode == 0 ) ?
				Unit.PIXEL : 
					Unit.getCurrentIdUnit( outputUnit );
	}

	// =================================================================================
	/**
	 * Method setScanDpiValue
	 * 
	 * @param dpiValue Resolution in the image file 
	 */
	public void setScanDpiValue( int dpiValue )
	{
		this.scanDpiValue= dpiValue;
	}

	// =================================================================================
	/**
	 * Method setOutputUnit
	 *  
	 * @param outputUnit
	 */
	public void setOutputUnit( int outputUnit )
	{
		this.outputUnit= outputUnit;
	}
	
	// =================================================================================
	public void setMaxLength( int maxLength )
	{
		this.maxLength= maxLength;
	}

	// =================================================================================
	public void setOffsetX( int offsetX )
	{
		this.offsetX= offsetX;
	}

	// =================================================================================
	public void setOffsetY( int offsetY )
	{
		this.offsetY= offsetY;
	}


	// =================================================================================
	/* (non-Javadoc)
	 * @see java.io.ObjectInputStream.defaultReadObject()
	 */
	private void readObject( ObjectInputStream in ) throws IOException, ClassNotFoundException
	{
		// Default serialization only, so maxLength is not restored because it is transient.
		in.defaultReadObject();
	}
	
	// =================================================================================
	/**
	 *  Method writeObject
	 *  Called by serialization engine
	 */
	private void writeObject( ObjectOutputStream out ) throws IOException
	{
		out.defaultWriteObject();
	}
}
