/*
 * Thread that mails every .log file in a directory as attachments through SimpleMailSender, with
 * fixed SMTP settings. The port comes from the "smarthome.mailPort" system property, defaulting to
 * 25. The HTML body carries the uid and version passed to the constructor. When the send reports
 * success, the attached files are deleted. When the directory has no .log file, a body-only HTML
 * mail is sent instead.
 */
package com.ralnevex.SmartHomeiPhone.debugs;

import android.util.Log;

import com.util.mail.MailSenderInfo;
import com.util.mail.SimpleMailSender;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public  class SendErroremailThread extends Thread{
		private List<String> filelist = new ArrayList<String>();
		private String sid,uid,version,dirpath;
		public SendErroremailThread(String SID,String UID,String Version,String PATH)
		{
			sid =SID;
			uid =UID;
			version =Version;
			dirpath=PATH;
		}
		
		
		@Override
		public void run() {
			Log.e("devlog", "发送文件");
        	// 这个类主要是设置邮件   
			MailSenderInfo mailInfo = new MailSenderInfo();    
	        mailInfo.setMailServerHost("smtp.qq.com");    
	        mailInfo.setMailServerPort(System.getProperty("smarthome.mailPort", "25"));    
	        mailInfo.setValidate(true);    
	        mailInfo.setUserName("YOUR_MAIL_USER");    
	        mailInfo.setPassword("YOUR_MAIL_PASSWORD");//您的邮箱密码    
	        mailInfo.setFromAddress("feedback@mail.example");    
	        mailInfo.setToAddress("feedback@mail.example");     
	        mailInfo.setSubject("手机客户端错误反馈");    
	        mailInfo.setContent("<br>设备dev:手机客户端。</br> <br>设备uid:"+uid+"。</br> <br>设备版本:"+version+"。</br>");   
	       //这个类主要来发送邮件   
	        SimpleMailSender sms = new SimpleMailSender();

	        // The field is replaced here, so Filedelete later removes exactly the files that were
	        // attached.
	        filelist =GetErrorFileName(dirpath);
		    if(filelist.size()>0)
		    {
		    	// Files are deleted only when sendEmail returns true; after a failed send they
		    	// stay for the next run.
		    	if (sms.sendEmail(mailInfo, filelist))
		        {
		            Filedelete();
		            Log.e("devlog", "文件被删除");
		        }
		    }
		    else
		    {
		    	sms.sendHtmlMail(mailInfo);
		    }	
		}
		
		
		/**
		 * Collects regular files whose trimmed, lower-cased name ends in ".log", so "Crash.LOG"
		 * matches. Each entry is joined to the dirpath field rather than to the argument.
		 */
		public List<String> GetErrorFileName(String fileAbsolutePath) 
		{
			List<String> Filenamelist = new ArrayList<String>();
			File file = new File(fileAbsolutePath);
			File[] subFile = file.listFiles();

			for (int iFileLength = 0; iFileLength < subFile.length; iFileLength++) 
			{
				// 判断是否为文件夹
				if (!subFile[iFileLength].isDirectory())
				{
					String filename = subFile[iFileLength].getName();
					// 判断是否为log结尾
					if (filename.trim().toLowerCase().endsWith(".log")) 
					{
						Filenamelist.add(dirpath+File.separator+filename);
					}
				} 
			}
			return Filenamelist;
		}
		
			
		/**
		 * Tries to delete each collected path; a failure is only logged and the loop continues.
		 */
		private void Filedelete()
		{
			for(String f:filelist)
			{
				Log.i("devlog",f );
				File file =new File(f);
				if(!file.delete())
				{
					Log.v("devlog","删除"+f+"失败");
				}
				else
				{
					Log.v("devlog","删除"+f+"成功");
				}
			}
		}
		  
	}
