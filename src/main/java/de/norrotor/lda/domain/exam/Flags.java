package de.norrotor.lda.domain.exam;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import de.norrotor.lda.context.service.parser.deserializer.SwitchDeserializer;
import de.norrotor.lda.domain.Switch;

import java.io.Serializable;

/**
 * Flags represents a set of flags within the domain model.
 */
public class Flags
   implements Serializable
{
   /**
    * serialVersionUID is the generated version number
    */
   private static final long serialVersionUID = 2600249657984205311L;

   /**
    * input specifies the flag for input
    */
   private Switch input;

   /**
    * internet specifies the flag for internet
    */
   private Switch internet;

   /**
    * intranet specifies the flag for intranet
    */
   private Switch intranet;

   /**
    * printer specifies the flag for printer
    */
   private Switch printer;

   /**
    * screen specifies the flag for screen
    */
   private Switch screen;

   /**
    * swap specifies the flag for swap
    */
   private Switch swap;

   /**
    * usb specifies the flag for usb
    */
   private Switch usb;

   /**
    * webfilter specifies the flag for webfilter
    */
   private Switch webfilter;

   /**
    * @see de.norrotor.lda.domain.exam.Flags#input
    */
   @JsonDeserialize(using = SwitchDeserializer.class)
   public void setInput(final Switch _input)
   {
      // Each setter names SwitchDeserializer, so a flag is read from JSON through it instead of
      // Jackson's default for Switch; a new flag needs the same annotation.
      this.input = _input;
   }

   /**
    * @see de.norrotor.lda.domain.exam.Flags#internet
    */
   @JsonDeserialize(using = SwitchDeserializer.class)
   public void setInternet(final Switch _internet)
   {
      // A flag absent from the JSON never reaches its setter and stays null. Java serialization of
      // Flags works only if Switch itself is Serializable.
      this.internet = _internet;
   }

   /**
    * @see de.norrotor.lda.domain.exam.Flags#intranet
    */
   @JsonDeserialize(using = SwitchDeserializer.class)
   public void setIntranet(final Switch _intranet)
   {
      this.intranet = _intranet;
   }

   /**
    * @see de.norrotor.lda.domain.exam.Flags#printer
    */
   @JsonDeserialize(using = SwitchDeserializer.class)
   public void setPrinter(final Switch _printer)
   {
      this.printer = _printer;
   }

   /**
    * @see de.norrotor.lda.domain.exam.Flags#screen
    */
   @JsonDeserialize(using = SwitchDeserializer.class)
   public void setScreen(final Switch _screen)
   {
      this.screen = _screen;
   }

   /**
    * @see de.norrotor.lda.domain.exam.Flags#swap
    */
   @JsonDeserialize(using = SwitchDeserializer.class)
   public void setSwap(final Switch _swap)
   {
      this.swap = _swap;
   }

   /**
    * @see de.norrotor.lda.domain.exam.Flags#usb
    */
   @JsonDeserialize(using = SwitchDeserializer.class)
   public void setUsb(final Switch _usb)
   {
      this.usb = _usb;
   }

   /**
    * @see de.norrotor.lda.domain.exam.Flags#webfilter
    */
   @JsonDeserialize(using = SwitchDeserializer.class)
   public void setWebfilter(final Switch _webfilter)
   {
      this.webfilter = _webfilter;
   }

   /**
    * @see de.norrotor.lda.domain.exam.Flags#input
    */
   public Switch getInput()
   {
      // Getters name no serializer, so written JSON uses Jackson's default form of Switch; reading
      // it back works only if SwitchDeserializer accepts that form.
      return this.input;
   }

   /**
    * @see de.norrotor.lda.domain.exam.Flags#internet
    */
   public Switch getInternet()
   {
      return this.internet;
   }

   /**
    * @see de.norrotor.lda.domain.exam.Flags#intranet
    */
   public Switch getIntranet()
   {
      return this.intranet;
   }

   /**
    * @see de.norrotor.lda.domain.exam.Flags#printer
    */
   public Switch getPrinter()
   {
      return this.printer;
   }

   /**
    * @see de.norrotor.lda.domain.exam.Flags#screen
    */
   public Switch getScreen()
   {
      return this.screen;
   }

   /**
    * @see de.norrotor.lda.domain.exam.Flags#swap
    */
   public Switch getSwap()
   {
      return this.swap;
   }

   /**
    * @see de.norrotor.lda.domain.exam.Flags#usb
    */
   public Switch getUsb()
   {
      return this.usb;
   }

   /**
    * @see de.norrotor.lda.domain.exam.Flags#webfilter
    */
   public Switch getWebfilter()
   {
      return this.webfilter;
   }
}
