/*
 * Opens a window where the user picks a stage, a bus name and a simulation number, then plots or
 * tabulates marginal cost per bus from the myPLPbar results held under DeepEdit's frame. The
 * constructor lays out the fields and buttons, shows the window, and loads those results through
 * DoReadResults(2) if they are not loaded yet. Each button press comes back to actionPerformed. It
 * first turns the simulation field into an index and a label, then reads
 * Data[simulation][bus][stage][0] to fill a chart frame, or to write CSV files that a table frame
 * then opens. Both table actions share the writer fields, which are set to null after each
 * successful close so that the error path closes only writers left open.
 */
package de.braretro;

import de.beldelix.Utils;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.SystemColor;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.Writer;

class PLPBarrasOpFrame extends Frame implements KeyListener,ActionListener
{
      protected Font TextDialogFont;
      protected FontMetrics  TextDialogFontMetrics;

      DeepEdit applet;

      /**
       * Builds the whole form, shows it, and then makes sure the bus results exist before any
       * button can use them.
       */
      PLPBarrasOpFrame(DeepEdit a)
      {
      super("PLP Resultados de Costos Marginales por Barra ");
      applet=a;

      setBackground(SystemColor.control);		// Text dialog font
		 		 
      TextDialogFont=DeepEdit.TextFont;
      TextDialogFontMetrics=getFontMetrics(TextDialogFont);
      setFont(TextDialogFont);
		
      GridBagLayout gridbag = new GridBagLayout();
      GridBagConstraints c = new GridBagConstraints();
      setLayout(gridbag);

      // Ordinary cells span six grid columns and each row ends with a REMAINDER cell; blank labels
      // fill the slots around the buttons so that the two buttons of a row sit apart.
      c.fill = GridBagConstraints.NONE;
      c.weightx = 1.0;

		//fila 1
      c.gridwidth = 6; 
      c.gridx=GridBagConstraints.RELATIVE;
      c.weightx=0;
      c.anchor=GridBagConstraints.CENTER;
		// Section headings take a whole row by themselves, centered and drawn in blue.
		c.gridwidth=GridBagConstraints.REMAINDER; //end row
      Utils.makeLabel(this,"OPCIONES GENERALES",gridbag,c,Color.blue);

		//fila 2
      c.gridwidth = 6; 
      c.anchor = GridBagConstraints.WEST;
      Utils.makeLabel(this,"Etapa:",gridbag,c);
      // Stage number, read only by the bus chart, which treats it as starting at 1.
      MyTextField1=Utils.makeTField(this,"1",gridbag,c,10);
		MyTextField1.addActionListener(this);
		Utils.makeLabel(this,"(#)",gridbag,c);
		Utils.makeLabel(this,"Barra:",gridbag,c);
		// Bus name, turned into an index with nnumbar by the stage chart and the per-simulation
		// table.
		MyTextField2=Utils.makeTField(this,"?",gridbag,c,10);
		MyTextField2.addActionListener(this);
      c.gridwidth = GridBagConstraints.REMAINDER; 
		Utils.makeLabel(this,"(Nombre)",gridbag,c);

		//fila 3
      c.gridwidth = 6; 
      c.anchor = GridBagConstraints.WEST;
      Utils.makeLabel(this,"Simulación:",gridbag,c);
		// Simulation number, parsed at the start of every action.
		MyTextField3=Utils.makeTField(this,"1",gridbag,c,10);
		MyTextField3.addActionListener(this);
		Utils.makeLabel(this,"(#)",gridbag,c);
      Utils.makeLabel(this," ",gridbag,c);
      Utils.makeLabel(this," ",gridbag,c);
      c.gridwidth = GridBagConstraints.REMAINDER; 
      Utils.makeLabel(this," ",gridbag,c);

     //fila 4 -> Opciones de Gráficas
      c.gridwidth = 6; 
      c.gridx=GridBagConstraints.RELATIVE;
      c.weightx=0;
      c.anchor=GridBagConstraints.CENTER;
		c.gridwidth=GridBagConstraints.REMAINDER; //end row
      Utils.makeLabel(this,"OPCIONES PARA GRAFICAR",gridbag,c,Color.blue);

		//fila 5
      c.gridwidth = 6; 
      c.anchor = GridBagConstraints.WEST;
      Utils.makeLabel(this," ",gridbag,c);
		
		// actionPerformed compares the action command, not the caption, so captions can change but
		// each command must match its branch there.
		Button Button_1=new Button("Grafica Etapas/Barra/Sim");
      gridbag.setConstraints(Button_1,c);
      add(Button_1);
      Button_1.setActionCommand("Grafica Etapas");
      Button_1.addActionListener(this);
      Utils.makeLabel(this," ",gridbag,c);
      Utils.makeLabel(this," ",gridbag,c);		
		
		Button Button_3=new Button("Grafica Barras/Etapa/Sim");
      gridbag.setConstraints(Button_3,c);
      add(Button_3);
      Button_3.setActionCommand("Grafica Barras");
      Button_3.addActionListener(this);		
      c.gridwidth = GridBagConstraints.REMAINDER; 
      Utils.makeLabel(this," ",gridbag,c);		
		
		//fila 6 -> Opciones de Tablas de datos
      c.gridwidth = 6; 
      c.gridx=GridBagConstraints.RELATIVE;
      c.weightx=0;
      c.anchor=GridBagConstraints.CENTER;
		c.gridwidth=GridBagConstraints.REMAINDER; //end row
      Utils.makeLabel(this,"OPCIONES DE TABLAS DE RESULTADOS",gridbag,c,Color.blue);

		//fila 7
      c.gridwidth = 6; 
      c.anchor = GridBagConstraints.WEST;
      Utils.makeLabel(this," ",gridbag,c);
		
		Button Button_T1=new Button("Tabla Etapas/Barras");
      gridbag.setConstraints(Button_T1,c);
      add(Button_T1);
      Button_T1.setActionCommand("Tabla1");
      Button_T1.addActionListener(this);
		
      Utils.makeLabel(this," ",gridbag,c);
      Utils.makeLabel(this," ",gridbag,c);		
		
		Button Button_T2=new Button("Tabla Etapas/Simulaciones");
      gridbag.setConstraints(Button_T2,c);
      add(Button_T2);
      Button_T2.setActionCommand("Tabla2");
      Button_T2.addActionListener(this);		
      c.gridwidth = GridBagConstraints.REMAINDER; 
      Utils.makeLabel(this," ",gridbag,c);
		
		//fila 8
      c.gridwidth = 6; 
      c.gridx=GridBagConstraints.RELATIVE;
      c.weightx=0;
      c.anchor=GridBagConstraints.CENTER;
		c.gridwidth=GridBagConstraints.REMAINDER; //end row
      Utils.makeLabel(this,"OPCIONES DE CONTROL",gridbag,c,Color.blue);

		c.gridwidth = 6;
      c.anchor = GridBagConstraints.WEST;
      Utils.makeLabel(this," ",gridbag,c);
      Utils.makeLabel(this," ",gridbag,c);

      // The close branch is the final else, so this and any other unmatched button command close
      // the frame.
      Button Button_P=new Button("Cancelar");
      gridbag.setConstraints(Button_P,c);
      add(Button_P);
      Button_P.setActionCommand("Cancelar");
      Button_P.addActionListener(this);

		Utils.makeLabel(this," ",gridbag,c);
      Utils.makeLabel(this," ",gridbag,c);

      c.gridwidth=GridBagConstraints.REMAINDER;
      Utils.makeLabel(this," ",gridbag,c);

      //Quit 
      // Key presses go to the component that has the focus, so each one passes them on.
      for (Component comp : getComponents()) comp.addKeyListener(this);
      // The close box hides and disposes, as Escape and Cancelar do.
      addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) 
                 {
                    setVisible(false); 
                    dispose();
                 }
      });
	
      // The window is packed and shown before the results are loaded, so it appears even when
      // loading fails; the failure is then reported in a dialog and the frame stays open.
      pack();
      setVisible(true);
	 	
      try
      {
      // Results are read only while myPLPbar is still null, so later frames reuse what the first
      // one loaded.
      if(DeepEdit.frame.MyPLPFrame.myPLPbar==null)
      {
        System.out.println(" Leyendo base de datos PLPbar... ");
        applet.frame.MyPLPFrame.DoReadResults(2);		
      }
      }catch(Exception e)
      {
      e.printStackTrace();
		String message=e.toString();
	   String DlgButtons[ ]={"Apply"}; 		
		new SimpleDialog ( applet.frame, "Reading PLPbar information", message, DlgButtons, 1, 0, 0, 2);
      }
      }

      public void keyPressed(KeyEvent k)
      {
      int keyCode = k.getKeyCode();
      // Escape closes the frame the same way as the window close box.
      if (keyCode == KeyEvent.VK_ESCAPE ) 
         {
         setVisible(false); 
         dispose();
         } 		
      }
      
      /**
       * Only keyPressed acts; these two are empty because KeyListener requires them.
       */
      public void keyReleased(KeyEvent k)
      {
      }
		
      public void keyTyped(KeyEvent k)
      {
      }

      /**
       * Dispatches every button press and every Enter in a text field; the bus data it reads is
       * the myPLPbar object that the constructor made sure was loaded.
       */
      public void actionPerformed(ActionEvent ev)
      {
      // i is the bus index, e the stage index, h the simulation (counted from 1 after parsing,
      // from 0 inside the Tabla2 loop) and dim the length of the current axis.
      int i,dim=0,h,e; 
      Object obj=ev.getSource();
      String label = ev.getActionCommand();
      String ll="",mihidro="";
		
      // Every action, including Enter in a text field, parses the simulation number first. The
      // labels are padded to six characters: 5 gives "Sim  5", 42 gives "Sim 42", 123 gives
      // "Sim123". Text that is no number is shown as an error and ends the action, except
      // Cancelar, which still closes.
      try{
      h=Integer.parseInt(MyTextField3.getText());
      } catch(NumberFormatException ee)
      {
      if(!label.equals("Cancelar"))
      {
      ee.printStackTrace();
      String message=ee.toString();
		String DlgButtons[ ]={"OK"};        
      new SimpleDialog (applet.frame,"Reading Page BarrasOp Information" , message, DlgButtons, 1, 0, 0, 1);
      return;
      }
      // Cancelar with unreadable text goes on with h=0, which takes the mean branch below before
      // the frame closes.
      h=0;
      }
		if(h>=1 && h<10)
        mihidro="Sim  "+h;
      else if(h>=10 && h<100)
        mihidro="Sim "+h;
      else if(h>=100 && h<1000)
        mihidro="Sim"+h;
      else
      {
			// Any value outside 1 to 999, including 0 and negatives, selects the mean: h becomes
			// numSim+1, so Data[h-1] reads index numSim; for example, numSim=20 gives h=21 and
			// first index 20.
			System.out.println("");
			System.out.println("Se consideró la media como simulación");
			System.out.println("");			
			mihidro="MEDIA";
         h=applet.frame.MyPLPFrame.myPLPbar.numSim+1;
      }				
		
      // Enter in a text field has a TextField as its source, so it stops here after the parsing
      // above; only buttons reach the branches.
      if(obj instanceof Button)
      {
      if (label.equals("Grafica Etapas"))
		{
		try{
         // One point per stage, for a single bus and simulation.
         dim=applet.frame.MyPLPFrame.myPLPbar.numEtapas;
         if(dim==0) throw new PLPException("Problema en carga de resultados de PLPbar.bin");	
		   String BarName[]=new String[dim];
		   double[] BarValue =new double[dim];
			i= applet.frame.MyPLPFrame.myPLPbar.nnumbar(MyTextField2.getText());
			// nnumbar returns -1 when no bus matches the typed name.
			if(i==-1) throw new PLPException("No se encontró barra seleccionada");
			for(e=0;e<dim;e++)
			{
			BarName[e]="Etapa "+(e+1);
         // Stage e=2 gives the label "Etapa 3" and the value Data[h-1][i][2][0].
         BarValue[e]=applet.frame.MyPLPFrame.myPLPbar.Data[h-1][i][e][0];
			}
         new PLPLineGFrame("Costo Marginal (CMgBar mills/kWh) por Etapa: "+MyTextField2.getText()+"--"+mihidro,
			                   dim,"CMgBar",BarName,BarValue);
      } catch(Exception ee)
      {
      ee.printStackTrace();
      System.out.println("Error en Lectura de Barras.");	
      String message=ee.toString();
		String DlgButtons[ ]={"OK"};        
      new SimpleDialog (applet.frame,"Reading Page BarrasOp Information" , message, DlgButtons, 1, 0, 0, 1);
		} 
		}	
		else if(label.equals("Grafica Barras"))
		{
		try{
         dim=applet.frame.MyPLPFrame.myPLPbar.numbar;
         if(dim==0) throw new PLPException(" - No se han encontrado valores de costos marginales (numbar)");	
		   String BarName[]=new String[dim];
		   double[] BarValue =new double[dim];
			// Unreadable or out-of-range stage text throws here or at the array read, and the
			// catch below reports it.
			e=Integer.parseInt(MyTextField1.getText());
			for(i=0;i<dim;i++)
			{
			BarName[i]=applet.frame.MyPLPFrame.myPLPbar.BarNom[i];
         // stage numbers entered by the user start at 1
         BarValue[i]=applet.frame.MyPLPFrame.myPLPbar.Data[h-1][i][e-1][0];
			}
         new PLPBarFrame("Costos Marginales por Barra (CMgBar mills/kWh) en Etapa: "+MyTextField1.getText()+"--"+mihidro,
			                   dim,"Costos Marginales",BarName,BarValue);
      } catch(Exception ee)
      {
      ee.printStackTrace();
      System.out.println("Error en Lectura de Barras.");	
      String message=ee.toString();
		String DlgButtons[ ]={"OK"};        
      new SimpleDialog (applet.frame,"Reading Page BarrasOp Information" , message, DlgButtons, 1, 0, 0, 1);
		}			
		}
		else if(label.equals("Tabla1"))
		{
		try{
         dim=applet.frame.MyPLPFrame.myPLPbar.numEtapas;
         if(dim==0) throw new PLPException("Problema en carga de resultados de PLPbar.bin");	
		   // Each run overwrites the file at this path, which is relative to the working
		   // directory.
		   f1=new FileWriter("PLPFiles/Resultados/tabla1.csv");
         f2 =new BufferedWriter(f1);
			// Stages are split at 250 columns: with 300 stages, tabla1 holds Etapa 1 to 250 and
			// tabla1b holds Etapa 251 to 300; with 250 or fewer, only tabla1 is written.
			if(dim>250)
			{
			ff1=new FileWriter("PLPFiles/Resultados/tabla1b.csv");
         ff2 =new BufferedWriter(ff1);
			}
			
			ll="BarNom";
			int lim=Math.min(dim,250);
			for(i=0;i<lim;i++) ll+=",Etapa "+(i+1);
			f2.write(ll);f2.newLine();
			if(dim>250)
			{
			ll="BarNom";
			for(i=250;i<dim;i++) ll+=",Etapa "+(i+1);
			ff2.write(ll);ff2.newLine();
			}			
			
			// One row per bus, in BarNom order, all for the simulation chosen by h.
			for(i=0;i<applet.frame.MyPLPFrame.myPLPbar.numbar;i++)
			{
			ll=applet.frame.MyPLPFrame.myPLPbar.BarNom[i];
			for(e=0;e<lim;e++)
			{
			ll+=","+applet.frame.MyPLPFrame.myPLPbar.Data[h-1][i][e][0];
			}
			f2.write(ll);f2.newLine();
			}
			
			if(dim>250)
			{
			for(i=0;i<applet.frame.MyPLPFrame.myPLPbar.numbar;i++)
			{
			ll=applet.frame.MyPLPFrame.myPLPbar.BarNom[i];
			for(e=250;e<dim;e++)
			{
			ll+=","+applet.frame.MyPLPFrame.myPLPbar.Data[h-1][i][e][0];
			}
			ff2.write(ll);ff2.newLine();
			}			
			}			
			
			// Setting the fields to null after closing lets the catch of a later run tell which
			// writers are still open.
			f2.close();f1.close();
         f2 =null;f1 =null;
			if(dim>250)
			{
			ff2.close();ff1.close();
         ff2 =null;ff1 =null;
			}
			}
		catch(Exception ee)
      {
      ee.printStackTrace();
      // Closing each BufferedWriter also closes the FileWriter it wraps; errors while closing are
      // dropped so the original error is the one reported.
      try{ if(f2!=null) f2.close(); if(ff2!=null) ff2.close(); } catch(Exception e2) {}
      System.out.println("Error en Lectura de Barras.");	
      String message=ee.toString();
		String DlgButtons[ ]={"OK"};        
      new SimpleDialog (applet.frame,"Reading BarrasOp Information" , message, DlgButtons, 1, 0, 0, 1);
      return;
		}
		// This sits after the try block; the catch returns, so it opens only after the write succeeded.
		new DBReadTableFrame("PLPRes","COSTOS MARGINALES POR BARRA I ","tabla1.csv",400,600,"No Importa");
		
		// The second table opens only when the stages were split.
		if(dim>250)
		new DBReadTableFrame("PLPRes","COSTOS MARGINALES POR BARRA II ","tabla1b.csv",400,600,"No Importa");
		
		}		
		else if(label.equals("Tabla2"))
		{
		try{
         dim=applet.frame.MyPLPFrame.myPLPbar.numEtapas;
         if(dim==0) throw new PLPException("Problema en carga de resultados de PLPbar.bin");	
		   f1=new FileWriter("PLPFiles/Resultados/tabla2.csv");
         f2 =new BufferedWriter(f1);
			if(dim>250)
			{
			ff1=new FileWriter("PLPFiles/Resultados/tabla2b.csv");
         ff2 =new BufferedWriter(ff1);
			}			
			// Here rows are simulations and columns are stages for the one bus named in the bus
			// field.
			ll="Simulación";
			int lim=Math.min(dim,250);			
			for(i=0;i<lim;i++) ll+=",Etapa "+(i+1);
			f2.write(ll);f2.newLine();
			if(dim>250)
			{
			ll="Simulación";
			for(i=250;i<dim;i++) ll+=",Etapa "+(i+1);
			ff2.write(ll);ff2.newLine();
			}			
			// The result is not checked for -1, so an unknown name makes Data[h][-1] throw, and
			// the catch shows the dialog.
			i= applet.frame.MyPLPFrame.myPLPbar.nnumbar(MyTextField2.getText());			
			// The loop reuses h from 0, so the parsed simulation number only has to be valid text;
			// no mean row is written.
			for(h=0;h<applet.frame.MyPLPFrame.myPLPbar.numSim;h++)
			{
			ll="Simulación "+(h+1);
			for(e=0;e<lim;e++) ll+=","+applet.frame.MyPLPFrame.myPLPbar.Data[h][i][e][0];
			f2.write(ll);f2.newLine();
			}
			
			if(dim>250)
			{
			i= applet.frame.MyPLPFrame.myPLPbar.nnumbar(MyTextField2.getText());			
			for(h=0;h<applet.frame.MyPLPFrame.myPLPbar.numSim;h++)
			{
			ll="Simulación "+(h+1);
			for(e=250;e<dim;e++) ll+=","+applet.frame.MyPLPFrame.myPLPbar.Data[h][i][e][0];
			ff2.write(ll);ff2.newLine();
			}			
			}			
			
			f2.close();f1.close();
         f2 =null;f1 =null;
			if(dim>250)
			{
			ff2.close();ff1.close();
         ff2 =null;ff1 =null;
			}			
			
		// Unlike Tabla1, the table frames open inside the try, so a failure while opening them is
		// reported by the same dialog.
		new DBReadTableFrame("PLPRes","COSTOS MARGINALES POR BARRA I (mills/kWh) "+MyTextField2.getText(),"tabla2.csv",400,600,"No Importa");
		
		if(dim>250)
		new DBReadTableFrame("PLPRes","COSTOS MARGINALES POR BARRA II (mills/kWh) "+MyTextField2.getText(),"tabla2b.csv",400,600,"No Importa");
			}
		catch(Exception ee)
      {
      ee.printStackTrace();
      try{ if(f2!=null) f2.close(); if(ff2!=null) ff2.close(); } catch(Exception e2) {}
      System.out.println("Error en Lectura de Barras.");	
      String message=ee.toString();
		String DlgButtons[ ]={"OK"};        
      new SimpleDialog (applet.frame,"Reading BarrasOp Information" , message, DlgButtons, 1, 0, 0, 1);
		}
					
		}		
		else
      {
      // Reached by Cancelar, which closes the frame.
      setVisible(false);
      dispose();
      }
      }
      } 

      //Buffered   
      Writer f1;
      /**
       * The ff pair writes the "b" file holding stages past 250; the f pair writes the main file.
       */
      Writer ff1;
      BufferedWriter f2;
      BufferedWriter ff2;
       
      /**
       * Set in the constructor: field 1 is the stage, field 2 the bus name and field 3 the
       * simulation.
       */
      TextField MyTextField1=null;
      TextField MyTextField2=null;
		TextField MyTextField3=null;
		Checkbox CheckType=null;
};
