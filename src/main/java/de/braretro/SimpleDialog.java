package de.braretro;

import java.awt.Button;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * A message dialog with a row of buttons; any button closes it.
 * modal = 1 blocks the caller until it is closed; x, y move it from the centre of its owner;
 * type 1 shows the message as an error (red), any other type as a notice (blue).
 */
public class SimpleDialog extends Dialog implements ActionListener {

   public SimpleDialog(Frame parent, String title, String message, String[] buttons, int modal, int x, int y, int type) {
      super(parent, title, modal == 1);
      setFont(DeepEdit.TextFont);
      String[] lines = message.split("\n");
      Panel text = new Panel(new GridLayout(lines.length, 1));
      for (String line : lines) {
         Label label = new Label(line);
         label.setForeground(type == 1 ? Color.red : Color.blue);
         text.add(label);
      }
      add(text, "Center");
      Panel row = new Panel(new FlowLayout(FlowLayout.CENTER));
      for (String name : buttons) {
         Button button = new Button(name);
         button.addActionListener(this);
         row.add(button);
      }
      add(row, "South");
      addWindowListener(new WindowAdapter() {
         public void windowClosing(WindowEvent e) {
            setVisible(false);
            dispose();
         }
      });
      pack();
      if (parent != null && parent.isShowing())
         setLocation(parent.getX() + (parent.getWidth() - getWidth()) / 2 + x,
                     parent.getY() + (parent.getHeight() - getHeight()) / 2 + y);
      else
         setLocation(x, y);
      setVisible(true);
   }

   public void actionPerformed(ActionEvent e) {
      setVisible(false);
      dispose();
   }
}
