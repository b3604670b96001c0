/*
 * Imports a question package sent from a classroom PC or another pad into the local greenDAO
 * database, then fills in the students' answers, scores them and stores per-question correct
 * rates. importPackage runs one RxJava chain on an io thread: download (and, for file type 10,
 * unzip) the package, build the question list and write it to a timestamped JSON file, then save a
 * resource row plus blank answer rows for every online student. saveQuestionsWithDownload,
 * saveQuestionsFromUpload and saveQuestionsToDb do the same for the pad path. The later
 * save-analysis methods fill those rows from collected answers and compute rates. They read
 * singleton state left behind by the import step (priKey, resourceKey, socketPackage,
 * padServerModel, zipFileNames), so an import must run before them.
 */
package fentalia.commonmodule.Utils.receiveanswer;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;

import de.greenrobot.dao.query.WhereCondition;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import fentalia.commonmodule.BaseApplication;
import fentalia.commonmodule.Utils.CommUtils;
import fentalia.commonmodule.Utils.DownLoadHelper;
import fentalia.commonmodule.Utils.DownLoadInterface;
import fentalia.commonmodule.Utils.FileHelper;
import fentalia.commonmodule.Utils.Logger;
import fentalia.commonmodule.Utils.SaveOrUpdateQuestionAndAnalysisUtil;
import fentalia.commonmodule.Utils.StringUtil;
import fentalia.commonmodule.Utils.StudentOnLineUtils;
import fentalia.commonmodule.Utils.Utils;
import fentalia.commonmodule.Utils.ZipHelper;
import fentalia.commonmodule.db.DbUtil;
import fentalia.commonmodule.db.analysis.AnalysisDbModel;
import fentalia.commonmodule.db.analysis.AnalysisDbModelDao;
import fentalia.commonmodule.db.answer.AnswerDbModel;
import fentalia.commonmodule.db.answer.AnswerDbModelDao;
import fentalia.commonmodule.db.question.QuestionDbModel;
import fentalia.commonmodule.db.question.QuestionDbModelDao;
import fentalia.commonmodule.db.resource.ResourceModel;
import fentalia.commonmodule.db.student.StudentDbModel;
import fentalia.commonmodule.response.CollectAnswerModel;
import fentalia.commonmodule.response.NewPadToServerModel;
import fentalia.commonmodule.response.QuestionTypeModel;
import fentalia.commonmodule.response.SocketPackageModel;
import fentalia.commonmodule.response.ZipModel;

/**
 * Keeps import state between calls, so the same instance from getInstance has to be used for both
 * the import and the later analysis save.
 */
public class ReceivePcToPadJsonUtils {

	/**
	 * Shared instance created lazily by getInstance; every field below is per-instance state that
	 * both halves of the workflow rely on.
	 */
	public static ReceivePcToPadJsonUtils instance;
	
	/**
	 * Set only through setPadServerModel. Its module id picks the branch in
	 * saveQuestionsWithDownload, saveQuestionsToDb and saveAnalysisFromPad, and those methods
	 * dereference it, so it must be set before they run.
	 */
	public NewPadToServerModel padServerModel;// 接收数据封装bean
	
	/**
	 * importPackage works from its own parameter and never assigns this field.
	 * saveAnalysisFromSocket and saveAnswerRecords read the field, so setSocketPackage must be
	 * called before them.
	 */
	public SocketPackageModel socketPackage;//socket接收数据封装bean
	
	/**
	 * importPackage sets it to class_id + module id + subject_id + current millis, and
	 * saveQuestionsToDb sets it to its sourceId argument. Analysis rows store it as their resource
	 * uuid.
	 */
	public String resourceKey;//唯一识别号
	
	public String analysisTitle;//解析包的Title
	
	/**
	 * First holds the full local path of the downloaded file. After a type-10 unzip it holds the
	 * comma-joined list of extracted paths. That value is copied into each question's body or
	 * analysis field.
	 */
	public String zipFileNames;
	
	/**
	 * Filled by the JSON stage of importPackage and handed to SaveOrUpdateQuestionAndAnalysisUtil
	 * when the chain completes.
	 */
	public List<QuestionTypeModel> questionTypes;
	
	/**
	 * Package key used to find answer, question and analysis rows when analysis results are saved.
	 * importPackage makes it equal to resourceKey; saveQuestionsToDb builds a separate composite,
	 * so there it differs from resourceKey.
	 */
	private String priKey = "";
	
	/**
	 * Assigned the title in saveQuestionsToDb.
	 */
	private String classTitle = "";
	
	/**
	 * Double-checked creation: the outer test skips locking once the instance exists, and the
	 * inner test stops two threads that both saw null from each creating one.
	 */
	public static ReceivePcToPadJsonUtils getInstance(){
		if (instance == null){
			synchronized (ReceivePcToPadJsonUtils.class) {
				if (instance == null){
					instance = new ReceivePcToPadJsonUtils();
				}
			}
		}
		return instance;
	} 
	
	public SocketPackageModel getSocketPackage() {
		return socketPackage;
	}

	public void setSocketPackage(SocketPackageModel socketPackage) {
		this.socketPackage = socketPackage;
	}

	public NewPadToServerModel getPadServerModel() {
		return padServerModel;
	}

	public void setPadServerModel(NewPadToServerModel padServerModel) {
		this.padServerModel = padServerModel;
	}

	public String getResourceKey() {
		return resourceKey;
	}

	public void setResourceKey(String resourceKey) {
		this.resourceKey = resourceKey;
	}

	public String getAnalysisTitle() {
		return analysisTitle;
	}

	public void setAnalysisTitle(String analysisTitle) {
		this.analysisTitle = analysisTitle;
	}

	public String getZipFileNames() {
		return zipFileNames;
	}

	public void setZipFileNames(String zipFileNames) {
		this.zipFileNames = zipFileNames;
	}

	/**
	 * 导入题包
	 * @param socketPackage
	 * @param class_id
     * @param subject_id
     */
	public void importPackage(final SocketPackageModel socketPackage, final String class_id, final String subject_id){
		// The chain carries one path string through three stages: obtain the file, build and
		// export the question JSON, then write the database rows. Each stage emits exactly once
		// before completing.
		Observable.create(new ObservableOnSubscribe<String>() {
			@Override
			public void subscribe(ObservableEmitter<String> e) {
				try {
					// With no URL an empty path is emitted. The next stage only opens a file when
					// qJson is empty, so without a URL the questions must come from qJson.
					if (TextUtils.isEmpty(socketPackage.getUrl())){
						//没有zip包，直接进入解析
						e.onNext("");
						e.onComplete();
					}else {
						// Module id 12 only downloads the file. Every other module goes through
						// downloadAndExtract, which may unzip it. Both emit from the download
						// callback, so this stage finishes asynchronously after subscribe returns.
						if (socketPackage.getModule_id() == 12){
							downloadFile(e,socketPackage,class_id,subject_id);
						}else {
							downloadAndExtract(e,socketPackage,class_id,subject_id);
						}
					}
				}catch (Exception e2){
					// Covers exceptions thrown while starting the download. Failures that happen
					// later arrive through the downloader's onError callback.
					e.onError(e2);
				}
			}
		})
				.flatMap(new Function<String, ObservableSource<String>>() {
					@Override
					public ObservableSource<String> apply(final String 文件路径Path) {
						return buildJsonObservable(文件路径Path);
					}

					// Builds the question list either by streaming the JSON file at the given path
					// or by parsing qJson, then saves the list to a new JSON file whose path goes
					// to the database stage.
					private ObservableSource<String> buildJsonObservable(final String 文件路径) {
						return Observable.create(new ObservableOnSubscribe<String>() {
							@Override
							public void subscribe(final ObservableEmitter<String> e) {
								try {
									Type type = new TypeToken<List<QuestionTypeModel>>() {
									}.getType();
									// When qJson is absent, the downloaded file itself is the
									// question list. It is read with a streaming JsonReader
									// instead of being loaded into one string.
									if (TextUtils.isEmpty(socketPackage.getQJson())){
										InputStream is = new FileInputStream(new File(文件路径));
										JsonReader reader = new JsonReader(new InputStreamReader(is));
										questionTypes = CommUtils.getGson().fromJson(reader, type);
										// Both the stream and the reader are closed only after a
										// successful parse. A parse exception skips this and goes
										// to the catch below.
										is.close();
										reader.close();
									}else {
										// When qJson is present it supplies the questions. Any
										// downloaded file is then attached to every question: as
										// its analysis for module id 12, as its body otherwise.
										questionTypes = CommUtils.getGson().fromJson(socketPackage.getQJson(),type);
										if (socketPackage.getModule_id() == 12) {
											if (!TextUtils.isEmpty(socketPackage.getUrl())) {
												for (QuestionTypeModel questionType : questionTypes) {
													questionType.setAnalysis(getZipFileNames());
												}
											}
										}else {
											if (!TextUtils.isEmpty(socketPackage.getUrl())) {
												for (QuestionTypeModel questionType : questionTypes) {
													questionType.setBody(getZipFileNames());
												}
											}
										}
									}
									// The name is the current millis plus ".json", for example
									// 123456789.json, placed in the package directory so each
									// import writes its own file.
									final String saveDir = System.currentTimeMillis() + ".json";
									final String saveName = FileHelper.getInstance().getXitikuDir(FileHelper.DirType.PACKAGE).toString() +"/" + saveDir;
									// The path is emitted only from the export callback, so the
									// database stage starts after the file has been written. It
									// continues whatever Boolean the export returns.
									Utils.exportQuestionTypesToJson(saveName, questionTypes).subscribe(new SingleObserver<Boolean>() {
										@Override
										public void onSubscribe(Disposable d) {
										}
										@Override
										public void onSuccess(Boolean aBoolean) {
											handleSaved(aBoolean);
										}

										private void handleSaved(Boolean aBoolean) {
											e.onNext(saveName);
											e.onComplete();
										}

										@Override
										public void onError(Throwable e1) {
											// An export failure ends the chain through onError,
											// and the observer then logs the write failure.
											e.onError(e1);
											e.onComplete();
										}
									});
								} catch (Exception e1) {
									e.onError(e1);
								}
							}
						});
					}
				})
				.flatMap(new Function<String, ObservableSource<String>>() {
					@Override
					public ObservableSource<String> apply(final String 保存路径) {
						return buildDbObservable(保存路径);
					}

					// Saves the resource row and then the question and answer rows under a newly
					// generated key. It emits the JSON path once everything is stored.
					private ObservableSource<String> buildDbObservable(final String 保存路径) {
						return Observable.create(new ObservableOnSubscribe<String>() {
							@Override
							public void subscribe(ObservableEmitter<String> e){
								try {
									String moduleId = socketPackage.getModule_id() + "";
									// The parts are joined with no separator. For example, class
									// "3", module 14, subject "5" and millis 1000 give "31451000".
									// The millis part makes each import's key new.
									setResourceKey(class_id + moduleId + subject_id + System.currentTimeMillis());
									// Mirrored into priKey so that saveAnalysisFromSocket looks up
									// the rows created here.
									priKey = getResourceKey();
									Logger.log("getPri:" + getResourceKey());
									ResourceModel resourceModel = new ResourceModel();
									resourceModel.setPriKey(getResourceKey());
									resourceModel.setTitle(socketPackage.getClassTitle());
									resourceModel.setUuid(getResourceKey());
									resourceModel.setLocal_path(保存路径);
									resourceModel.setModule_id(moduleId);
									resourceModel.setCourse_id(subject_id);
									// Only module "14" records an exam type: 1 when the package is
									// a test, otherwise 0 with reserve_5 defaulting to "0".
									if (moduleId.equals("14")) {
										if (socketPackage.isCeYan()) {
											resourceModel.setExam_type(1);
										} else {
											resourceModel.setExam_type(0);
											resourceModel.setReserve_5("0");// 默认存0
										}
									}
									DbUtil.getResourceService().save(resourceModel);
									List<QuestionDbModel> questions = new ArrayList<QuestionDbModel>();
									List<AnswerDbModel> answerDbModels = new ArrayList<AnswerDbModel>();
									// A snapshot of the students online right now. Answer rows
									// exist only for them, and later answer saving skips or
									// ignores students who have no row.
									List<StudentDbModel> students = new ArrayList<>(StudentOnLineUtils.getInstance().getCurrentStudents());
									//数据库存题信息
									if (socketPackage.getModule_id()==12){
										// Any answer rows already stored under this key are
										// removed first, so the per-student insert below cannot
										// leave two rows for one student.
										List<AnswerDbModel> deleteBookAnswers = DbUtil.getAnswerDbService().queryBuilder().where(AnswerDbModelDao.Properties.Prikey.eq(getResourceKey()), new WhereCondition[0]).build().list();
										if (deleteBookAnswers.size() > 0){
											Logger.log("答案重复，覆盖入库");
											List<AnswerDbModel> answerDbModel = DbUtil.getAnswerDbService().queryBuilder().where(AnswerDbModelDao.Properties.Prikey.eq(getResourceKey()), new WhereCondition[0]).build().list();
											DbUtil.getAnswerDbService().delete(answerDbModel);
										}
										List<AnswerDbModel> databaseAnswer = new ArrayList<AnswerDbModel>();
										for (int i = 0; i < students.size(); i++) {
											AnswerDbModel answerDbModel = new AnswerDbModel();
											answerDbModel.setStudent_id(students.get(i).getKid());
											answerDbModel.setRight(2);
											answerDbModel.setModule_id("12");
											answerDbModel.setUuid(getResourceKey());
											answerDbModel.setPrikey(getResourceKey());
											answerDbModel.setStu_answer("");
											answerDbModel.setClass_id(class_id);
											answerDbModel.setCourse_id(subject_id);
											databaseAnswer.add(answerDbModel);
										}
										DbUtil.getAnswerDbService().saveOrUpdate(databaseAnswer);
									}else {
										// Other modules clear the question, analysis and answer
										// rows stored under this key before inserting fresh ones.
										List<QuestionDbModel> deletebookQuestions = DbUtil.getQuestionDbService().queryBuilder().where(QuestionDbModelDao.Properties.Prikey.eq(getResourceKey()), new WhereCondition[0]).build().list();
										if (deletebookQuestions.size() > 0) {
											Logger.log("习题包重复，覆盖入库");
											List<QuestionDbModel> questionDbModels = DbUtil.getQuestionDbService().queryBuilder().where(QuestionDbModelDao.Properties.Prikey.eq(getResourceKey()), new WhereCondition[0]).build().list();
											DbUtil.getQuestionDbService().delete(questionDbModels);
											List<AnalysisDbModel> analysisDbModels = DbUtil.getAnalysisDbService().queryBuilder().where(AnalysisDbModelDao.Properties.Prikey.eq(getResourceKey()), new WhereCondition[0]).build().list();
											DbUtil.getAnalysisDbService().delete(analysisDbModels);
										}//清除上次重复的数据
										List<AnswerDbModel> deleteAnswer = DbUtil.getAnswerDbService().queryBuilder().where(AnswerDbModelDao.Properties.Prikey.eq(getResourceKey()), new WhereCondition[0]).build().list();
										if (deleteAnswer.size() > 0) {
											Logger.log("答案重复，覆盖入库");
											List<AnswerDbModel> answerDbModel = DbUtil.getAnswerDbService().queryBuilder().where(AnswerDbModelDao.Properties.Prikey.eq(getResourceKey()), new WhereCondition[0]).build().list();
											DbUtil.getAnswerDbService().delete(answerDbModel);
										}//清除上次重复的数据
										// One question row per question. Book and node are fixed
										// at "-1", the right rate starts empty, and resource_uuid
										// holds the question's option count as text.
										for (QuestionTypeModel questionType : questionTypes) {
											QuestionDbModel questionDbModel = new QuestionDbModel();
											questionDbModel.setUuid(questionType.getUuid());
											questionDbModel.setBook_id("-1");
											questionDbModel.setScore(questionType.getScore());
											questionDbModel.setNode_id("-1");
											questionDbModel.setNumber(questionType.getsNumber());
											questionDbModel.setModule_id(String.valueOf(moduleId));
											questionDbModel.setCourse_id(subject_id);
											questionDbModel.setPrikey(getResourceKey());
											questionDbModel.setClass_id(class_id);
											questionDbModel.setOption(questionType.getAnswer());
											questionDbModel.setType(questionType.getType());
											questionDbModel.setCreate_time(String.valueOf(System.currentTimeMillis()));
											questionDbModel.setRight_rate("");
											questionDbModel.setResource_uuid(questionType.getOptionNum() + "");
											//存储学生答案到数据库
											saveAnswersForStudents(questionType,moduleId,"-1",class_id,subject_id,students,getResourceKey());
											questions.add(questionDbModel);
										}
										// The question rows are written as one batch after the
										// loop, while the answer rows have already been written
										// question by question.
										DbUtil.getQuestionDbService().saveOrUpdate(questions);
									}
									e.onNext(保存路径);
									e.onComplete();
								} catch (Exception e1) {
									e.onError(e1);
									e.onComplete();
								}
							}
						});

					}
				})
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Observer<String>() {
					@Override
					public void onSubscribe(Disposable d) {

					}

					@Override
					public void onNext(String pathString) {
						handleResult(pathString);
					}

					private void handleResult(final String s) {

					}

					@Override
					public void onError(Throwable e) {
						e.printStackTrace();
						Logger.log("从教室：题目写入失败");
					}

					@Override
					public void onComplete() {
						// The question list is handed on only when every stage has succeeded. On
						// an error the observer just logs the failure.
						Logger.log("从教室：题目写入成功");
						SaveOrUpdateQuestionAndAnalysisUtil.getInstance().setQuestionTypes(questionTypes);
					}
				});
	}

	/**
	 * Downloads the package into the package directory under its base file name. For file type 10
	 * it unzips the file and emits the comma-joined extracted paths; otherwise it emits the
	 * downloaded file's path.
	 */
	private void downloadAndExtract(final ObservableEmitter<String> e, final SocketPackageModel socketPackage, final String class_id, final String subject_id){
		final String saveDir = System.currentTimeMillis() + ".json";
		final String saveName = FileHelper.getInstance().getXitikuDir(FileHelper.DirType.PACKAGE).toString() +"/" + saveDir;
		final String saveDir02 = baseFileName(socketPackage.getFileName());
		final String saveName02 = FileHelper.getInstance().getXitikuDir(FileHelper.DirType.PACKAGE).toString() +"/" + saveDir02;
		// Set before the download starts, because both the completion callback and the later JSON
		// stage read the path back through getZipFileNames.
		setZipFileNames(saveName02);
		DownLoadHelper.create(BaseApplication.getInstance().getApplicationContext()).setUrl(socketPackage.getUrl())
				.setSavePath(FileHelper.getInstance().getXitikuDir(FileHelper.DirType.PACKAGE).toString() + "/")
				.setFileName(saveDir02)
				.setListener(new DownLoadInterface() {
					@Override
					public void onProgress(int progress) {
					}

					@Override
					public void onComplete(String path) {
						if (socketPackage.getFileType()==10){
							// The unzip receives the zip path plus a fresh timestamped path in the
							// package directory, and reports the resulting file list.
							ZipHelper.unzipAndSortFiles(getZipFileNames(), saveName, BaseApplication.getInstance()
									.getApplicationContext()).subscribe(new SingleObserver<List<String>>() {
								@Override
								public void onSubscribe(Disposable d) {
								}
								@Override
								public void onSuccess(List<String> files) {
									handleFiles(files);
								}
								private void handleFiles(List<String> 文件列表) {
									Logger.log("zip_files= " + 文件列表);
									// The list is joined with the "," separator passed here, for
									// example two images become "/p/1.png,/p/2.png". Later stages
									// copy this string into the questions.
									setZipFileNames(StringUtil.joinCollection(文件列表,","));
									e.onNext(getZipFileNames());
									e.onComplete();
								}

								@Override
								public void onError(Throwable e1) {
									e.onError(e1);
								}
							});
						}else {
							e.onNext(getZipFileNames());
							e.onComplete();
						}
					}

					@Override
					public void onError(String s) {
						// The downloader reports failure as a string, which is wrapped in a
						// Throwable so the chain ends in the observer's onError.
						e.onError(new Throwable(s));
					}
				}).start();
	}

	/**
	 * Same download as downloadAndExtract but with no unzip step. It always emits the single local
	 * path of the downloaded file.
	 */
	private void downloadFile(final ObservableEmitter<String> e, final SocketPackageModel socketPackage, final String class_id, final String subject_id){
		final String saveDir02 = baseFileName(socketPackage.getFileName());
		final String saveName02 = FileHelper.getInstance().getXitikuDir(FileHelper.DirType.PACKAGE).toString() +"/" + saveDir02;
		setZipFileNames(saveName02);
		DownLoadHelper.create(BaseApplication.getInstance().getApplicationContext()).setUrl(socketPackage.getUrl())
				.setSavePath(FileHelper.getInstance().getXitikuDir(FileHelper.DirType.PACKAGE).toString() + "/")
				.setFileName(saveDir02)
				.setListener(new DownLoadInterface() {
					@Override
					public void onProgress(int progress) {
					}

					@Override
					public void onComplete(String path) {
						e.onNext(getZipFileNames());
						e.onComplete();
					}
					@Override
					public void onError(String s) {
						e.onError(new Throwable(s));
					}
				}).start();
	}

	/**
	 * Pad-side entry point. When padServerModel carries a URL it downloads the file first, then
	 * always goes on to saveQuestionsFromUpload, even when the download fails.
	 */
	public void saveQuestionsWithDownload(final List<QuestionTypeModel> questionList, final String sourceId, final String moduleId, final List<QuestionTypeModel> answerBeanList, final String gradeId, final String classId, final boolean isCeYan, final String answerSheets){

		// Built as sourceId + classId + millis + moduleId. It reaches saveQuestionsToDb as that
		// method's sourceId argument.
		final String priakey = sourceId + classId + System.currentTimeMillis() + moduleId;
		if (!TextUtils.isEmpty(padServerModel.getUrl())){
			final String saveDir = System.currentTimeMillis() + ".json";
			final String saveName = FileHelper.getInstance().getXitikuDir(FileHelper.DirType.PACKAGE).toString() +"/" + saveDir;
			final String downloadFileName = baseFileName(padServerModel.getFileName());
			final String saveDir02 = downloadFileName;
			final String saveName02 = FileHelper.getInstance().getXitikuDir(FileHelper.DirType.PACKAGE).toString() +"/" + saveDir02;
			setZipFileNames(saveName02);
			DownLoadHelper.create(BaseApplication.getInstance()
					.getApplicationContext()).setUrl(padServerModel.getUrl())
					.setSavePath(FileHelper.getInstance().getXitikuDir(FileHelper.DirType.PACKAGE).toString() + "/")
					.setFileName(downloadFileName)
					.setListener(new DownLoadInterface() {
						@Override
						public void onProgress(int progress) {
						}

						@Override
						public void onComplete(String path) {
							// Attaches the downloaded file path to every question: as its analysis
							// for module id 12, as its body otherwise.
							for (QuestionTypeModel questionType : questionList) {
								if (padServerModel.getModule_id() == 12){
									questionType.setAnalysis(getZipFileNames());
								}else {
									questionType.setBody(getZipFileNames());
								}
							}
							saveQuestionsFromUpload(questionList, sourceId, moduleId, answerBeanList, gradeId, classId, isCeYan, answerSheets,priakey);
						}

						@Override
						public void onError(String error) {
							Logger.log("download:" + error);
							// A failed download is only logged. The questions are still saved,
							// just without a file path attached.
							saveQuestionsFromUpload(questionList, sourceId, moduleId, answerBeanList, gradeId, classId, isCeYan, answerSheets,priakey);
						}
					}).start();
		}else {
			saveQuestionsFromUpload(questionList, sourceId, moduleId, answerBeanList, gradeId, classId, isCeYan, answerSheets,priakey);
		}
	}

	/**
	 * Writes the questions to a new timestamped JSON file and, once that succeeds, stores them in
	 * the database through saveQuestionsToDb.
	 */
	private void saveQuestionsFromUpload(final List<QuestionTypeModel> questionList, final String sourceId, final String moduleId, final List<QuestionTypeModel> answerBeanList, final String gradeId, final String classId, final boolean isCeYan, final String answerSheets,final String priakey){
		final String saveDir = System.currentTimeMillis() + ".json";
		final String saveName = FileHelper.getInstance().getXitikuDir(FileHelper.DirType.PACKAGE).toString() +"/" + saveDir;
		Utils.exportQuestionTypesToJson(saveName, questionList).subscribe(new SingleObserver<Boolean>() {
			@Override
			public void onSubscribe(Disposable d) {

			}
			@Override
			public void onSuccess(Boolean aBoolean) {
				handleSaved(aBoolean);
			}

			private void handleSaved(Boolean aBoolean) {
				// Arguments are matched by position: priakey becomes saveQuestionsToDb's sourceId,
				// sourceId its classId, moduleId its courseId, gradeId its title, classId its
				// moduleId and answerSheets its analysisName.
				saveQuestionsToDb(questionList, priakey, sourceId + "", moduleId + "", answerBeanList, gradeId, saveName, classId, isCeYan, answerSheets).subscribe(new SingleObserver<String>() {
					@Override
					public void onSubscribe(Disposable d) {
					}
					@Override
					public void onSuccess(String s) {
						handleDbSaved(s);
					}

					private void handleDbSaved(String s) {
						Logger.log("从教室：题目写入成功");
						// The question list is handed on only after the database write succeeds.
						// Failures at either step are only printed.
						SaveOrUpdateQuestionAndAnalysisUtil.getInstance().setQuestionTypes(questionList);
					}

					@Override
					public void onError(Throwable e) {
						e.printStackTrace();
					}
				});
			}

			@Override
			public void onError(Throwable e) {
				e.printStackTrace();
			}
		});
	}

	/**
	 * Stores the resource row, the question rows and blank answer rows for a pad-delivered
	 * package, all under a newly generated key. Emits "success" on the main thread, while the work
	 * runs on io.
	 */
	public Single<String> saveQuestionsToDb(final List<QuestionTypeModel> questionList, final String sourceId, final String classId, final String courseId, final List<QuestionTypeModel> answerBeanList, final String title, final String saveName, final String moduleId, final boolean isCeYan, final String analysisName){
		return Single.create(new SingleOnSubscribe<String>() {
			@Override
			public void subscribe(SingleEmitter<String> e) {
				try {
					// Kept so saveAnalysisFromPad can name the analysis row through
					// getAnalysisTitle.
					setAnalysisTitle(analysisName);
					List<QuestionDbModel> questions = new ArrayList<QuestionDbModel>();
					ResourceModel resourceModel = new ResourceModel();
					resourceModel.setPriKey(sourceId);
					resourceModel.setTitle(title);
					resourceModel.setUuid(sourceId);
					resourceModel.setLocal_path(saveName);
					resourceModel.setModule_id(moduleId);
					resourceModel.setCourse_id(courseId);
					if (moduleId.equals("14")) {
						if (isCeYan) {
							resourceModel.setExam_type(1);
						} else {
							resourceModel.setExam_type(0);
							resourceModel.setReserve_5("0");// 默认存0
						}
					}
					DbUtil.getResourceService().save(resourceModel);
					// The resource row and resourceKey use sourceId, while question and answer
					// rows use the composite priakey built below.
					setResourceKey(sourceId);
					List<StudentDbModel> students = new ArrayList<>(StudentOnLineUtils.getInstance().getCurrentStudents());
					// Concatenated with no separator. For example, sourceId "k", classId "c",
					// moduleId "m", millis 1000 and courseId "s" give "kcm1000s".
					String priakey = sourceId + classId + moduleId + System.currentTimeMillis() + courseId;//生成习题包标识符
					// Stored in priKey so that saveAnalysisFromPad updates exactly the rows
					// written here.
					priKey = priakey;//保存习题包标识符和习题包名
					classTitle = title;
					Logger.log("getPri:" + priakey);
					// The branch follows padServerModel's module id, not the moduleId argument.
					if (padServerModel.getModule_id() == 12) {
						// Chained where calls combine with AND, so only rows matching key, course
						// and class are removed.
						List<AnswerDbModel> answerDbModels = DbUtil.getAnswerDbService().queryBuilder().where(AnswerDbModelDao.Properties.Prikey.eq(priakey), new WhereCondition[0]).where(AnswerDbModelDao.Properties.Course_id.eq(courseId), new WhereCondition[0]).where(AnswerDbModelDao.Properties.Class_id.eq(classId), new WhereCondition[0]).build().list();
						if (answerDbModels != null) {
							DbUtil.getAnswerDbService().delete(answerDbModels);
						}//清除上次重复的数据
						List<AnswerDbModel> answerStu = new ArrayList<AnswerDbModel>();
						for (int q = 0; q < students.size(); q++) {
							AnswerDbModel answerDbModel = new AnswerDbModel();
							answerDbModel.setStudent_id(students.get(q).getKid());
							answerDbModel.setRight(2);
							answerDbModel.setModule_id("12");
							answerDbModel.setUuid(priakey);
							answerDbModel.setPrikey(priakey);
							answerDbModel.setStu_answer("");
							answerDbModel.setClass_id(classId);
							answerDbModel.setCourse_id(courseId);
							answerStu.add(answerDbModel);
						}
						DbUtil.getAnswerDbService().saveOrUpdate(answerStu);
					} else {
						// For each question, old rows with the same key and uuid are removed
						// before the new row is built. Here book_id is the sourceId argument, not
						// "-1".
						for (QuestionTypeModel questionType : questionList) {
							List<QuestionDbModel> questionDbModels = DbUtil.getQuestionDbService().queryBuilder().where(QuestionDbModelDao.Properties.Prikey.eq(priakey), new WhereCondition[0]).where(QuestionDbModelDao.Properties.Uuid.eq(questionType.getUuid()), new WhereCondition[0]).where(QuestionDbModelDao.Properties.Course_id.eq(courseId), new WhereCondition[0]).where(QuestionDbModelDao.Properties.Class_id.eq(classId), new WhereCondition[0]).build().list();
							if (questionDbModels != null) {
								DbUtil.getQuestionDbService().delete(questionDbModels);
							}//清除上次重复的数据
							QuestionDbModel questionDbModel = new QuestionDbModel();
							questionDbModel.setUuid(questionType.getUuid());
							questionDbModel.setNode_id("-1");
							questionDbModel.setScore(questionType.getScore());
							questionDbModel.setNumber(questionType.getsNumber());
							questionDbModel.setModule_id(String.valueOf(moduleId));
							questionDbModel.setCourse_id(courseId);
							questionDbModel.setPrikey(priakey);
							questionDbModel.setClass_id(classId);
							questionDbModel.setOption(questionType.getAnswer());
							questionDbModel.setType(questionType.getType());
							questionDbModel.setCreate_time(System.currentTimeMillis() + "");
							questionDbModel.setRight_rate("");
							questionDbModel.setResource_uuid(questionType.getOptionNum() + "");
							questionDbModel.setBook_id(sourceId);
							//存储学生答案到数据库
							saveAnswersForStudents(questionType, moduleId + "", sourceId, classId, courseId, students, priakey);
							questions.add(questionDbModel);
						}
						DbUtil.getQuestionDbService().saveOrUpdate(questions);
					}
					e.onSuccess("success");
				}catch (Exception e1){
					e.onError(e1);
				}
			}
		}).observeOn(AndroidSchedulers.mainThread())
		.subscribeOn(Schedulers.io());
	}

	/**
	 * Finishes a socket package: first it updates the students' answer rows, then it stores the
	 * analysis row and, outside module id 12, each question's correct rate. It uses priKey and
	 * resourceKey from importPackage and the socketPackage field.
	 */
	public Single<String> saveAnalysisFromSocket(final List<QuestionTypeModel> mData, final String class_id, final String subject_id, final List<CollectAnswerModel> mCollectAnswerModels, final SocketPackageModel socketModel, final String 当前题包Type){
		return Single.create(new SingleOnSubscribe<String>() {
			@Override
			public void subscribe(SingleEmitter<String> e) {
				try {
					List<AnalysisDbModel> analysisDbModels = new ArrayList<AnalysisDbModel>();
					//解析来自socket的数据。 存储
					saveAnswerRecords(mCollectAnswerModels, class_id, subject_id, priKey, socketModel, mData, 当前题包Type);
					if (socketPackage.getModule_id() == 12) {
						AnalysisDbModel analysisDbModel = new AnalysisDbModel();
						analysisDbModel.setPrikey(getResourceKey());
						analysisDbModel.setName(socketPackage.getAnalysis_Title());
						analysisDbModel.setClass_id(class_id);
						analysisDbModel.setResource_uuid(getResourceKey());
						analysisDbModel.setCreate_time(String.valueOf(System.currentTimeMillis()));
						analysisDbModel.setReserve_1("");
						analysisDbModel.setModule_id("12");
						analysisDbModel.setCourse_id(subject_id);
						// Module id 12 keeps one analysis row per key. If one exists it is deleted
						// and replaced. greenDAO's unique throws when more than one row matches,
						// and that error reaches onError.
						List<AnalysisDbModel> analysisDbModels1 = DbUtil.getAnalysisDbService().queryBuilder().where(AnalysisDbModelDao.Properties.Prikey.eq(getResourceKey()), new WhereCondition[0]).build().list();
						if (analysisDbModels1.size() <= 0) {
							DbUtil.getAnalysisDbService().saveOrUpdate(analysisDbModel);
						} else {
							AnalysisDbModel analysisDbModel1 = DbUtil.getAnalysisDbService().queryBuilder().where(AnalysisDbModelDao.Properties.Prikey.eq(getResourceKey()), new WhereCondition[0]).unique();
							DbUtil.getAnalysisDbService().delete(analysisDbModel1);
							DbUtil.getAnalysisDbService().saveOrUpdate(analysisDbModel);
						}
					} else {
						//存储解析题包
						if (mData != null && !mData.isEmpty()) {
							for (int i = 0; i < mData.size(); i++) {
								// A test package (isCeYan) gets an average-score rate from
								// updateTestRate. Otherwise updateExamRate gives a right-count
								// ratio.
								if (socketModel.isCeYan()) {//考试增加了分数，所以分开考试和测验
									updateTestRate(mData.get(i), priKey, class_id, subject_id);
								} else {
									updateExamRate(mData.get(i), priKey, class_id, subject_id);
								}

							}
						}
						//存储解析包标题到数据库
						List<AnalysisDbModel> deletebookQuestions = DbUtil.getAnalysisDbService().queryBuilder().where(AnalysisDbModelDao.Properties.Prikey.eq(priKey), new WhereCondition[0]).build().list();
						if (deletebookQuestions.size() > 0) {
							Logger.log("习题包重复，覆盖入库");
							List<AnalysisDbModel> analysisDbModels1 = DbUtil.getAnalysisDbService().queryBuilder().where(AnalysisDbModelDao.Properties.Prikey.eq(priKey), new WhereCondition[0]).build().list();
							DbUtil.getAnalysisDbService().delete(analysisDbModels1);
						}//清除上次重复的数据
						Long aLong = System.currentTimeMillis();
						AnalysisDbModel analysisDbModel = new AnalysisDbModel();
						analysisDbModel.setName(socketModel.getAnalysis_Title());
						analysisDbModel.setResource_uuid(getResourceKey());
						analysisDbModel.setBook_id("-1");
						analysisDbModel.setNode_id("-1");
						analysisDbModel.setModule_id(String.valueOf(当前题包Type));
						analysisDbModel.setCourse_id(subject_id);
						analysisDbModel.setPrikey(priKey);
						analysisDbModel.setClass_id(class_id);
						analysisDbModel.setCreate_time(aLong + "");
						analysisDbModel.setHave_upload(false);
						analysisDbModel.setReserve_1("");
						// New rows start with have_upload false, reserve_2 "1" and reserve_5 "0".
						analysisDbModel.setReserve_2("1");
						analysisDbModel.setReserve_5("0");
						analysisDbModels.add(analysisDbModel);
						DbUtil.getAnalysisDbService().saveOrUpdate(analysisDbModels);
					}
					e.onSuccess("success");
				}catch (Exception e1){
					e.onError(e1);
				}
			}
		}).observeOn(AndroidSchedulers.mainThread())
		.subscribeOn(Schedulers.io());
	}

	/**
	 * Pad counterpart of saveAnalysisFromSocket. The padServerModel parameter shadows the field:
	 * the module check reads the field, while the scoring flag reads the parameter.
	 */
	public Single<String> saveAnalysisFromPad(final List<QuestionTypeModel> questionList, final String gradeId, final String moduleId, final List<CollectAnswerModel> answerBeanList, final NewPadToServerModel padServerModel, final String answerSheets){
		return Single.create(new SingleOnSubscribe<String>() {
			@Override
			public void subscribe(SingleEmitter<String> e) {
				try {
					List<AnalysisDbModel> analysisDbModels = new ArrayList<AnalysisDbModel>();
					if (ReceivePcToPadJsonUtils.this.padServerModel.getModule_id() == 12) {
						// Answers are matched against priKey, the key saveQuestionsToDb stored its
						// rows under.
						saveAnswerRecordsFromPad(answerBeanList, gradeId, moduleId, priKey, padServerModel, questionList, answerSheets);
						AnalysisDbModel analysisDbModel = new AnalysisDbModel();
						analysisDbModel.setPrikey(priKey);
						analysisDbModel.setName(getAnalysisTitle());
						analysisDbModel.setClass_id(gradeId);
						analysisDbModel.setResource_uuid(getResourceKey());
						analysisDbModel.setCreate_time(String.valueOf(System.currentTimeMillis()));
						analysisDbModel.setReserve_1("");
						analysisDbModel.setModule_id("12");
						// Course id is taken from the moduleId argument, matching how
						// saveAnswerRecordsFromPad filters Course_id.
						analysisDbModel.setCourse_id(moduleId);
						List<AnalysisDbModel> analysisDbModels1 = DbUtil.getAnalysisDbService().queryBuilder().where(AnalysisDbModelDao.Properties.Prikey.eq(priKey), new WhereCondition[0]).build().list();
						if (analysisDbModels1.size() <= 0) {
							DbUtil.getAnalysisDbService().saveOrUpdate(analysisDbModel);
						} else {
							AnalysisDbModel analysisDbModel1 = DbUtil.getAnalysisDbService().queryBuilder().where(AnalysisDbModelDao.Properties.Prikey.eq(priKey), new WhereCondition[0]).unique();
							DbUtil.getAnalysisDbService().delete(analysisDbModel1);
							DbUtil.getAnalysisDbService().saveOrUpdate(analysisDbModel);
						}
					} else {
						saveAnswerRecordsFromPad(answerBeanList, gradeId, moduleId, priKey, padServerModel, questionList, answerSheets);
						//存储解析题包
						if (questionList != null && !questionList.isEmpty()) {
							for (int i = 0; i < questionList.size(); i++) {
								// The subjective-score flag selects the average-score rate, just
								// as isCeYan does on the socket path.
								if (padServerModel.getIsSubjectiveScore()) {//考试增加了分数，所以分开考试和测验
									updateTestRate(questionList.get(i), priKey, gradeId, moduleId);
								} else {
									updateExamRate(questionList.get(i), priKey, gradeId, moduleId);
								}
							}
						}
						//存储解析包标题到数据库
						List<AnalysisDbModel> deletebookQuestions = DbUtil.getAnalysisDbService().queryBuilder().where(AnalysisDbModelDao.Properties.Prikey.eq(priKey), new WhereCondition[0]).build().list();
						if (deletebookQuestions.size() > 0) {
							Logger.log("习题包重复，覆盖入库");
							List<AnalysisDbModel> analysisDbModels1 = DbUtil.getAnalysisDbService().queryBuilder().where(AnalysisDbModelDao.Properties.Prikey.eq(priKey), new WhereCondition[0]).build().list();
							DbUtil.getAnalysisDbService().delete(analysisDbModels1);
						}//清除上次重复的数据
						if (questionList != null && questionList.size() != 0 && questionList.get(0).getType() != 1
								&& questionList.get(0).getType() != 2) {
						}
						Long aLong = System.currentTimeMillis();
						AnalysisDbModel analysisDbModel = new AnalysisDbModel();
						analysisDbModel.setName(getAnalysisTitle());
						analysisDbModel.setResource_uuid(getResourceKey());
						analysisDbModel.setBook_id("-1");
						analysisDbModel.setNode_id("-1");
						// The module id column is filled from answerSheets.
						analysisDbModel.setModule_id(String.valueOf(answerSheets));
						analysisDbModel.setCourse_id(moduleId);
						analysisDbModel.setPrikey(priKey);
						analysisDbModel.setClass_id(gradeId);
						analysisDbModel.setCreate_time(aLong + "");
						analysisDbModel.setHave_upload(false);
						analysisDbModel.setReserve_1("");
						analysisDbModel.setReserve_2("1");
						analysisDbModel.setReserve_5("0");
						analysisDbModels.add(analysisDbModel);
						DbUtil.getAnalysisDbService().saveOrUpdate(analysisDbModels);
					}
					e.onSuccess("success");
				}catch (Exception e1){
					e.onError(e1);
				}
			}
		}).observeOn(AndroidSchedulers.mainThread())
		.subscribeOn(Schedulers.io());
	}

	/**
	 * Copies each student's collected answers onto that student's existing answer rows and, for
	 * test packages, computes a score string per answer. Students with no stored row are skipped.
	 */
	private void saveAnswerRecords(List<CollectAnswerModel> mCollectAnswerModels, final String class_id, String subject_id, String priKey, SocketPackageModel socketModel, List<QuestionTypeModel> mData, String 当前题包Type) {
		for (CollectAnswerModel collectAnswerModel : mCollectAnswerModels) {
			//通过学生UUID 到指定数据表中存答案
			if (socketPackage.getModule_id() == 12) {
				// Module id 12 has one row per student. The first answer option becomes the
				// student's answer and right is set to 0.
				AnswerDbModel answerDbModel = DbUtil.getAnswerDbService().queryBuilder().where(AnswerDbModelDao.Properties.Prikey.eq(priKey), new WhereCondition[0]).where(AnswerDbModelDao.Properties.Student_id.eq(collectAnswerModel.getKid()), new WhereCondition[0]).where(AnswerDbModelDao.Properties.Course_id.eq(subject_id), new WhereCondition[0]).where(AnswerDbModelDao.Properties.Class_id.eq(class_id), new WhereCondition[0]).unique();
				if (answerDbModel == null) {
					continue;
				}
				answerDbModel.setRight(0);
				answerDbModel.setStudent_id(collectAnswerModel.getKid());
				answerDbModel.setStu_answer(collectAnswerModel.getAnswer().get(0).getOption());
				DbUtil.getAnswerDbService().saveOrUpdate(answerDbModel);
			} else {
				// This student's rows for the package, filtered by key, course and class, one per
				// question.
				List<AnswerDbModel> answerDbModelsList = DbUtil.getAnswerDbService().queryBuilder().where(AnswerDbModelDao.Properties.Prikey.eq(priKey), new WhereCondition[0]).where(AnswerDbModelDao.Properties.Student_id.eq(collectAnswerModel.getKid()), new WhereCondition[0]).where(AnswerDbModelDao.Properties.Course_id.eq(subject_id), new WhereCondition[0]).where(AnswerDbModelDao.Properties.Class_id.eq(class_id), new WhereCondition[0]).build().list();
				List<AnswerDbModel> updateAnswers = new ArrayList<AnswerDbModel>();
				List<Integer> answerIndexes = new ArrayList<Integer>();
				// Pairs each answer item with the row of the same question uuid. answerIndexes
				// runs parallel to updateAnswers: for answers [q2, q1] and rows [q1, q2] it gives
				// rows [q2, q1] and indexes [0, 1].
				for (int j = 0; j < collectAnswerModel.getAnswer().size(); j++) {
					for (int k = 0; k < answerDbModelsList.size(); k++) {
						if (answerDbModelsList.get(k).getUuid().equals(collectAnswerModel.getAnswer().get(j).getUuid())) {
							updateAnswers.add(answerDbModelsList.get(k));
							answerIndexes.add(j);
						}
					}
				}
				String path = "";
				// Local path of the student's uploaded zip, in the picture zip directory under its
				// base name. It stays empty when no zip was sent.
				if (!TextUtils.isEmpty(collectAnswerModel.getZipPackageName())) {
					path = FileHelper.getInstance().getPictureZipDir(FileHelper.DirType.PACKAGE).toString() +
							"/" + baseFileName(collectAnswerModel.getZipPackageName());
				}
				List<String> fileNames = new ArrayList<>();
				for (int k = 0; k < updateAnswers.size(); k++) {
					int a = answerIndexes.get(k);
					updateAnswers.get(k).setClass_id(class_id);
					updateAnswers.get(k).setUuid(collectAnswerModel.getAnswer().get(a).getUuid());
					updateAnswers.get(k).setModule_id(String.valueOf(当前题包Type));
					updateAnswers.get(k).setBook_id("-1");
					updateAnswers.get(k).setCourse_id(subject_id);
					updateAnswers.get(k).setNode_id("-1");
					updateAnswers.get(k).setReserve_1(System.currentTimeMillis() + "");
					updateAnswers.get(k).setRight(collectAnswerModel.getAnswer().get(a).getRight());
					updateAnswers.get(k).setPrikey(priKey);
					updateAnswers.get(k).setStudent_id(collectAnswerModel.getKid());
					updateAnswers.get(k).setPath(path);
					// Right value 2 marks an answer delivered as a zip. The zip name goes into
					// reserve_3 and also becomes the stored answer, or "" when there is none.
					if (collectAnswerModel.getAnswer().get(a).getRight() == 2) {
						updateAnswers.get(k).setReserve_3(collectAnswerModel.getZipPackageName());
					}
					if (collectAnswerModel.getAnswer().get(a).getRight() != 2) {
						// For other right values, an empty option leaves the stu_answer already
						// stored.
						if (!collectAnswerModel.getAnswer().get(a).getOption().equals("") && !collectAnswerModel.getAnswer().get(a).getOption().isEmpty()) {
							updateAnswers.get(k).setStu_answer(collectAnswerModel.getAnswer().get(a).getOption());
						}
					} else {
						if (!TextUtils.isEmpty(collectAnswerModel.getZipPackageName())) {
							updateAnswers.get(k).setStu_answer(collectAnswerModel.getZipPackageName());
						} else {
							updateAnswers.get(k).setStu_answer("");
						}
					}
					QuestionTypeModel typeModel = null;
					//存储评分，题型：选择 = 1、判断 = 2
					for (QuestionTypeModel answerModel : mData) {
						if (answerModel.getUuid().equals(updateAnswers.get(k).getUuid())) {
							typeModel = answerModel;
							break;
						}
					}
					// Questions other than choice (type 1) and true/false (type 2) that arrive
					// with right 2 are stored as right 0, reserve_2 "2" and answer "false".
					if (typeModel.getType() != 1 && typeModel.getType() != 2
							&& updateAnswers.get(k).getRight() == 2) {
						updateAnswers.get(k).setRight(0);
						updateAnswers.get(k).setReserve_2("2");
						updateAnswers.get(k).setStu_answer("false");
					}
					String lowerAnswer = collectAnswerModel.getAnswer().get(a).getOption();
					// Commas are removed so a multi-choice answer like "A,C" compares as "AC".
					lowerAnswer = lowerAnswer.replace(",", "");
					// Outside test packages any subjective answer other than "Y" is turned into
					// "N". No score is computed in that case anyway.
					if (!socketModel.isCeYan() && typeModel.getType() != 1 && typeModel.getType() != 2
							&& !lowerAnswer.equals("Y")) {
						lowerAnswer = "N";
					}
					String resultAnswer;//模板答案
					if (typeModel.getType() != 1 && typeModel.getType() != 2) {
						resultAnswer = typeModel.getAnswer();
					} else {
						resultAnswer = typeModel.getAnswer().replace(",", "");
					}
					String writeAnswer;
					// Scores are computed only for test packages; otherwise an empty score is
					// stored.
					if (socketModel.isCeYan()) {//只有在考试的情况下才评分
						if (typeModel.getType() == 1) {
							//选择题，多选时答案长度大于1
							if (resultAnswer.length() > 1) {
								if (TextUtils.isEmpty(lowerAnswer)) {
									writeAnswer = "0.0";
								} else {
									if (countMatchLevel(resultAnswer, lowerAnswer) == 0) {
										//完全匹配
										writeAnswer = typeModel.getScore();
									} else if (countMatchLevel(resultAnswer, lowerAnswer) == 1) {
										//漏选，给漏选分
										writeAnswer = typeModel.getMissingScore();
										if (!TextUtils.isEmpty(typeModel.getMissingScore())
												&& !TextUtils.isEmpty(typeModel.getScore())
												&& Float.parseFloat(typeModel.getMissingScore())
												>= Float.parseFloat(typeModel.getScore()) * 0.5) {
										}
									} else {
										//包含错误答案, 给0分
										writeAnswer = "0.0";
									}
								}
							} else {
								// Single choice needs an exact match. formatScore turns a score
								// such as "5" into "5.0".
								writeAnswer = lowerAnswer.equals(resultAnswer) ?
										formatScore(typeModel.getScore()) : "0.0";
							}

						} else if (typeModel.getType() == 2) {
							//判断题
							writeAnswer = matchBooleanOption(lowerAnswer, resultAnswer) == 1 ?
									formatScore(typeModel.getScore()) : "0.0";

						} else {
							// Subjective: "Y" gives the full score and "N" gives 0.0. A number is
							// clamped to the full score: with full score "10", "12" gives "10.0",
							// "7.5" gives "7.5" and "0" gives "0". A non-numeric value throws,
							// which fails the whole Single.
							if (lowerAnswer.equals("Y")) {
								writeAnswer = typeModel.getScore();
							} else if (lowerAnswer.equals("N")) {
								writeAnswer = "0.0";
							} else if (TextUtils.isEmpty(lowerAnswer) || TextUtils.isEmpty(typeModel.getScore())) {
								writeAnswer = "0.0";
							} else {
								float zForService = Float.parseFloat(lowerAnswer);
								float zForModel = Float.parseFloat(typeModel.getScore());
								if (zForService == 0) {
									writeAnswer = "0";
								} else if (zForService == zForModel) {
									writeAnswer = String.valueOf(zForModel);
								} else if (zForService > zForModel) {
									writeAnswer = String.valueOf(zForModel);
								} else {
									writeAnswer = String.valueOf(zForService);
								}
							}
						}
					} else {
						writeAnswer = "";
					}
					updateAnswers.get(k).setScore(writeAnswer);
					DbUtil.getAnswerDbService().saveOrUpdate(updateAnswers);
				}
				//下载学生作答的zip并解压
				if (!TextUtils.isEmpty(collectAnswerModel.getZipPackageName())) {
					final String saveName = FileHelper.getInstance().getPictureZipDir(FileHelper.DirType.PACKAGE).toString() +
							"/" + baseFileName(collectAnswerModel.getZipPackageName());
					downloadZipImages(collectAnswerModel.getUrl(), collectAnswerModel.getZipPackageName(),
							saveName, collectAnswerModel.getKid());
				}
			}

		}
	}

	/**
	 * Downloads one student's zip into the picture zip directory. It unzips only when the reported
	 * path contains ".zip"; failures are only logged.
	 */
	private void downloadZipImages(String url, String fileName, final String zipPath, final String kid) {
		DownLoadHelper.create(BaseApplication.getInstance().getApplicationContext()).setUrl(url.trim())
				.setSavePath(FileHelper.getInstance().getPictureZipDir(FileHelper.DirType.PACKAGE).toString())
				.setFileName(baseFileName(fileName.trim()))
				.setListener(new DownLoadInterface() {
					@Override
					public void onProgress(int progress) {
					}

					@Override
					public void onComplete(String path) {
						Logger.log("zipname:" + path);
						if (path.contains(".zip")) {
							unzipImages(zipPath, kid);
						}
					}

					@Override
					public void onError(String error) {
						Logger.log("下载图片ZIP失败:" + error);
					}
				}).start();
	}

	/**
	 * Turns backslashes into slashes and keeps the last path part, so "C:\pkg\a.zip" gives
	 * "a.zip". A null name stays null.
	 */
	private static String baseFileName(String fileName) {
		if (fileName == null) {
			return null;
		}
		return new File(fileName.replace('\\', '/')).getName();
	}

	//解压到以zip文件名命名的目录
	private void unzipImages(String zipPath, String kid) {
		ZipHelper.unzipToModel(zipPath,
				FileHelper.getInstance().getUnpictureZipDir(FileHelper.DirType.PACKAGE).toString() + "/"
						+ zipPath.substring(zipPath.lastIndexOf("/") + 1, zipPath.lastIndexOf(".zip")) + "/", kid)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new SingleObserver<ZipModel>() {
					@Override
					public void onSubscribe(Disposable d) {
					}

					@Override
					public void onSuccess(ZipModel zipModel) {
						Logger.log("解压成功");
					}

					@Override
					public void onError(Throwable e) {
						e.printStackTrace();
					}
				});
	}

	/**
	 * Pad counterpart of saveAnswerRecords. Here sourceId is the package key, moduleId is matched
	 * against the course column and gradeId against the class column. No zip is downloaded, and
	 * each student's rows are saved once, after scoring.
	 */
	private void saveAnswerRecordsFromPad(List<CollectAnswerModel> answerBeanList, String gradeId, String moduleId, String sourceId, NewPadToServerModel padServerModel, List<QuestionTypeModel> questionList, String answerSheets) {
		for (CollectAnswerModel answerBean : answerBeanList) {
			if (this.padServerModel.getModule_id() == 12){
				AnswerDbModel answerDbModel = DbUtil.getAnswerDbService().queryBuilder().where(AnswerDbModelDao.Properties.Prikey.eq(sourceId), new WhereCondition[0]).where(AnswerDbModelDao.Properties.Student_id.eq(answerBean.getKid()), new WhereCondition[0]).where(AnswerDbModelDao.Properties.Course_id.eq(moduleId), new WhereCondition[0]).where(AnswerDbModelDao.Properties.Class_id.eq(gradeId), new WhereCondition[0]).unique();
				if (answerDbModel == null) {
					continue;
				}
				answerDbModel.setRight(0);
				answerDbModel.setStudent_id(answerBean.getKid());
				answerDbModel.setStu_answer(answerBean.getAnswer().get(0).getOption());
				DbUtil.getAnswerDbService().saveOrUpdate(answerDbModel);
			}else {
				List<AnswerDbModel> questionDbModels = DbUtil.getAnswerDbService().queryBuilder().where(AnswerDbModelDao.Properties.Prikey.eq(sourceId), new WhereCondition[0]).where(AnswerDbModelDao.Properties.Student_id.eq(answerBean.getKid()), new WhereCondition[0]).where(AnswerDbModelDao.Properties.Course_id.eq(moduleId), new WhereCondition[0]).where(AnswerDbModelDao.Properties.Class_id.eq(gradeId), new WhereCondition[0]).build().list();
				List<AnswerDbModel> answerDbModels2 = new ArrayList<AnswerDbModel>();
				List<Integer> answerIndexes = new ArrayList<Integer>();
				for (int j = 0; j < answerBean.getAnswer().size(); j++) {
					for (int k = 0; k < questionDbModels.size(); k++) {
						if (questionDbModels.get(k).getUuid().equals(answerBean.getAnswer().get(j).getUuid())){
							answerDbModels2.add(questionDbModels.get(k));
							answerIndexes.add(j);
						}
					}
				}
				for (int k = 0; k < answerDbModels2.size(); k++) {
					int a = answerIndexes.get(k);
					answerDbModels2.get(k).setClass_id(gradeId + "");
					answerDbModels2.get(k).setUuid(answerBean.getAnswer().get(a).getUuid());
					answerDbModels2.get(k).setModule_id(String.valueOf(answerSheets));
					// Book id records the package key, and path stays empty because pad answers
					// bring no local zip.
					answerDbModels2.get(k).setBook_id(sourceId);
					answerDbModels2.get(k).setCourse_id(moduleId + "");
					answerDbModels2.get(k).setNode_id("-1");
					answerDbModels2.get(k).setReserve_1(System.currentTimeMillis() + "");
					answerDbModels2.get(k).setRight(answerBean.getAnswer().get(a).getRight());
					answerDbModels2.get(k).setPrikey(sourceId);
					answerDbModels2.get(k).setStudent_id(answerBean.getKid());
					answerDbModels2.get(k).setPath("");
					if (answerBean.getAnswer().get(a).getRight() == 2) {
						answerDbModels2.get(k).setReserve_3(answerBean.getZipPackageName());
					}
					if (answerBean.getAnswer().get(a).getRight() != 2) {
						if (!answerBean.getAnswer().get(a).getOption().equals("") && !answerBean.getAnswer().get(a).getOption().isEmpty()) {
							answerDbModels2.get(k).setStu_answer(answerBean.getAnswer().get(a).getOption());
						}
					} else {
						if (!TextUtils.isEmpty(answerBean.getZipPackageName())) {
							answerDbModels2.get(k).setStu_answer(answerBean.getZipPackageName());
						} else {
							answerDbModels2.get(k).setStu_answer("");
						}
					}
					QuestionTypeModel typeModel = null;
					for (QuestionTypeModel questionTypeModel : questionList) {
						if (questionTypeModel.getUuid().equals(answerDbModels2.get(k).getUuid())) {
							typeModel = questionTypeModel;
							break;
						}
					}
					// For questions that are neither choice nor true/false, reserve_2 keeps the
					// right value as text, for example "2".
					if (typeModel.getType() != 1 &&
							typeModel.getType() != 2) {
						//如果非选择/判断题
						answerDbModels2.get(k).setReserve_2(answerDbModels2.get(k).getRight() + "");
					}
					String answer = answerBean.getAnswer().get(a).getOption();
					answer = answer.replace(",", "");
					// Without subjective scoring, any subjective answer other than "Y" is stored
					// as "N", just as on the socket path.
					if (!padServerModel.getIsSubjectiveScore()) {
						if (typeModel.getType() != 1 &&
								typeModel.getType() != 2) {
							//主观题的答案不是 Y 时记为 N
							if (answer.equals("Y")) {
							} else {
								answer = "N";
							}
						}
					}
					String resultAnswer;//模板答案
					if (typeModel.getType() == 1 || typeModel.getType() == 2) {
						resultAnswer = typeModel.getAnswer().replace(",", "");
					} else {
						resultAnswer = typeModel.getAnswer();
					}
					String writeAnswer;
					// Same scoring rules as saveAnswerRecords: full or missing score for
					// multi-choice, exact match for single choice, mapped true/false, and a
					// clamped number for subjective answers.
					if (padServerModel.getIsSubjectiveScore()) {
						if (typeModel.getType() == 1) {
							//选择题，多选时答案长度大于1
							if (resultAnswer.length() > 1) {
								if (TextUtils.isEmpty(answer)) {
									writeAnswer = "0.0";
								} else {
									if (countMatchLevel(resultAnswer, answer) == 0) {
										//完全匹配
										writeAnswer = typeModel.getScore();
									} else if (countMatchLevel(resultAnswer, answer) == 1) {
										//漏选，给漏选分
										writeAnswer = typeModel.getMissingScore();
									} else {
										//包含错误答案, 给0分
										writeAnswer = "0.0";
									}
								}
							} else {
								writeAnswer = answer.equals(resultAnswer) ?
										formatScore(typeModel.getScore()) : "0.0";
							}

						} else if (typeModel.getType() == 2) {
							//判断题
							writeAnswer = matchBooleanOption(answer, resultAnswer) == 1 ?
									formatScore(typeModel.getScore()) : "0.0";

						} else {
							if (answer.equals("Y")) {
								writeAnswer = typeModel.getScore();
							} else if (answer.equals("N")) {
								writeAnswer = "0.0";
							}else if (TextUtils.isEmpty(answer) || TextUtils.isEmpty(typeModel.getScore())) {
								writeAnswer = "0.0";
							} else {
								float zForService = Float.parseFloat(answer);
								float zForModel = Float.parseFloat(typeModel.getScore());
								if (zForService == 0) {
									writeAnswer = "0";
								} else if (zForService == zForModel) {
									writeAnswer = String.valueOf(zForModel);
								} else if (zForService > zForModel) {
									writeAnswer = String.valueOf(zForModel);
								} else {
									writeAnswer = String.valueOf(zForService);
								}
							}
						}
					} else {
						writeAnswer = "";
					}
					answerDbModels2.get(k).setScore(writeAnswer);
				}
				// All of the student's updated rows are written in one batch.
				DbUtil.getAnswerDbService().saveOrUpdate(answerDbModels2);
			}
		}
	}

	/**
	 * Replaces the answer rows for one question with a blank row for each given student. A null or
	 * empty student list changes nothing, not even the deletion.
	 */
	public void saveAnswersForStudents(QuestionTypeModel questionType, String moduleId, String bookId, String classId, String courseId, List<StudentDbModel> studentDbModels, String priakey){
		if (studentDbModels != null && studentDbModels.size() != 0){
			List<AnswerDbModel> deleteAnswers = DbUtil.getAnswerDbService().queryBuilder().where(AnswerDbModelDao.Properties.Prikey.eq(priakey), new WhereCondition[0]).where(AnswerDbModelDao.Properties.Uuid.eq(questionType.getUuid()), new WhereCondition[0]).where(AnswerDbModelDao.Properties.Course_id.eq(courseId), new WhereCondition[0]).where(AnswerDbModelDao.Properties.Class_id.eq(classId), new WhereCondition[0]).build().list();
			if (deleteAnswers != null) {
				DbUtil.getAnswerDbService().delete(deleteAnswers);
			}//清除上次重复的数据

			List<AnswerDbModel> answerDbModels = new ArrayList<AnswerDbModel>();
			for (StudentDbModel studentDbModel : studentDbModels) {

				AnswerDbModel answerDbModel = new AnswerDbModel();
				// The class id set here is overwritten a few lines below, so each row ends up with
				// the classId argument.
				answerDbModel.setClass_id(studentDbModel.getClass_id());
				answerDbModel.setStu_answer("");
				// Right 2 with an empty answer and score marks the row as not yet answered, and
				// both rate methods skip it.
				answerDbModel.setRight(2);
				answerDbModel.setScore("");
				answerDbModel.setClass_id(classId);
				answerDbModel.setCreate_time(System.currentTimeMillis() + "");
				answerDbModel.setUuid(questionType.getUuid());
				answerDbModel.setModule_id(moduleId);
				answerDbModel.setBook_id(bookId);
				answerDbModel.setCourse_id(courseId);
				answerDbModel.setPrikey(priakey);
				answerDbModel.setStudent_id(studentDbModel.getKid());
				answerDbModels.add(answerDbModel);
			}
			DbUtil.getAnswerDbService().saveOrUpdate(answerDbModels);
		}
	}

	/**
	 * Computes a right-count ratio for one question. Rows with right 2 are ignored, right 1 counts
	 * as correct and anything else as wrong. It runs synchronized on the instance.
	 */
	private synchronized void updateExamRate(QuestionTypeModel questionType, String priKey, String class_id, String subject_id){
		List<AnswerDbModel> answerDbModels = DbUtil.getAnswerDbService().queryBuilder().where(AnswerDbModelDao.Properties.Prikey.eq(priKey), new WhereCondition[0]).where(AnswerDbModelDao.Properties.Uuid.eq(questionType.getUuid()), new WhereCondition[0]).where(AnswerDbModelDao.Properties.Course_id.eq(subject_id), new WhereCondition[0]).where(AnswerDbModelDao.Properties.Class_id.eq(class_id), new WhereCondition[0]).build().list();
		Logger.log("考试answerDbModels:" + answerDbModels.size());
		int wrongStudentNum = 0;
		int rightStudentNum = 0;
		String rate = "";
		if (answerDbModels != null && answerDbModels.size() != 0){
			for (int i = 0; i < answerDbModels.size(); i++) {
				if (answerDbModels.get(i).getRight() != 2){
					if (answerDbModels.get(i).getRight() == 1) {
						rightStudentNum++;
					} else {
						wrongStudentNum++;
					}
				}
			}
		}

		// For example, 3 right and 1 wrong gives formatRatio(3, 4). All wrong gives "0". When no
		// row was judged the rate stays empty and the question row is not touched.
		if (rightStudentNum != 0) {
			rate = Utils.formatRatio(rightStudentNum, rightStudentNum + wrongStudentNum);
		} else if (rightStudentNum == 0 && wrongStudentNum != 0) {
			rate = "0";
		} else {
			rate = "";
		}
		Logger.log("rate:" + rate);
		if (!TextUtils.isEmpty(rate)) {
			updateQuestionRate(questionType.getUuid(), rate, priKey, class_id, subject_id);
		}
	}

	/**
	 * Computes an average-score rate for one question. It averages the scores of rows that have a
	 * score and a right value other than 2, then relates that average to the question's full
	 * score.
	 */
	private synchronized void updateTestRate(QuestionTypeModel questionType, String priKey, String class_id, String subject_id){
		List<AnswerDbModel> answerDbModels = DbUtil.getAnswerDbService().queryBuilder().where(AnswerDbModelDao.Properties.Prikey.eq(priKey), new WhereCondition[0]).where(AnswerDbModelDao.Properties.Uuid.eq(questionType.getUuid()), new WhereCondition[0]).where(AnswerDbModelDao.Properties.Course_id.eq(subject_id), new WhereCondition[0]).where(AnswerDbModelDao.Properties.Class_id.eq(class_id), new WhereCondition[0]).build().list();
		Logger.log("测验answerDbModels:" + answerDbModels.size());
		double allScore = 0;
		int allStudentNum = 0;
		int missJudgeNum = 0;
		String rate = "";
		if (answerDbModels != null && answerDbModels.size() != 0){
			for (int i = 0; i < answerDbModels.size(); i++) {
				if (!TextUtils.isEmpty(answerDbModels.get(i).getScore())) {
					if (answerDbModels.get(i).getRight() != 2) {
						// A stored score that is not numeric throws here and fails the calling
						// Single.
						allScore += Double.parseDouble(answerDbModels.get(i).getScore());
						allStudentNum++;
					}
				}
				if (answerDbModels.get(i).getRight() == 2) {
					missJudgeNum++;
				}
			}
			//如果全部未交卷
			if (missJudgeNum == answerDbModels.size()) {
				rate = "";
			} else {
				if (allScore != 0 && allStudentNum != 0) {
					// For example, scores 4 and 6 on a full score of "10" average 5.0, and
					// formatPercent(5.0, 10.0) gives the rate. A zero total, or a question with no
					// full score, gives "0".
					double allRate = allScore / allStudentNum;
					if (!TextUtils.isEmpty(questionType.getScore())) {
						try {
							rate = Utils.formatPercent(allRate, Double.parseDouble(questionType.getScore()));
						} catch (Exception e) {
							e.printStackTrace();
							rate = "";
						}
					} else {
						rate = "0";
					}
				}else {
					rate = "0";
				}
			}
		} else {
			rate = "";
		}
		Logger.log("rate:" + rate);
		if (!TextUtils.isEmpty(rate)) {
			updateQuestionRate(questionType.getUuid(), rate, priKey, class_id, subject_id);
		}
	}

	/**
	 * Stores the rate on the single question row matching key, course, class and uuid. When no row
	 * matches nothing is written; several matches make greenDAO's unique throw.
	 */
	private void updateQuestionRate(String uuid, String value, String primaryKey, String class_id, String subject_id){
		value.replace("%", "");
		QuestionDbModel questionDbModel = DbUtil.getQuestionDbService().queryBuilder().where(QuestionDbModelDao.Properties.Prikey.eq(primaryKey), new WhereCondition[0])
				.where(QuestionDbModelDao.Properties.Course_id.eq(subject_id), new WhereCondition[0])
				.where(QuestionDbModelDao.Properties.Class_id.eq(class_id), new WhereCondition[0])
				.where(QuestionDbModelDao.Properties.Uuid.eq(uuid), new WhereCondition[0]).unique();
		Logger.log("考试QuestionDbModel:" + value);
		if (questionDbModel != null) {
			questionDbModel.setRight_rate(value);
			DbUtil.getQuestionDbService().saveOrUpdate(questionDbModel);
		}


	}

	//判断题：正确答案 1/true/A 记为 1，0/false/B 记为 0，与学生答案相同返回 1
	private int matchBooleanOption(String sourceOption, String targetOption) {
		String handledAnswer = "";
		// Template answers outside these six values leave the mapped value empty, so then only an
		// empty student answer would match.
		if (targetOption.equals("1") || targetOption.equals("true") || targetOption.equals("A")) {
			handledAnswer = "1";
		} else if (targetOption.equals("0") || targetOption.equals("false") || targetOption.equals("B")) {
			handledAnswer = "0";
		}
		return sourceOption.equals(handledAnswer) ? 1 : 0;
	}


	/**
	 * Normalises a score string through float parsing: "5" gives "5.0", and an empty or null score
	 * gives "0.0". Non-numeric text throws NumberFormatException.
	 */
	private String formatScore(String score) {
		if (!TextUtils.isEmpty(score)) {
			return "" + Float.parseFloat(score);
		} else {
			return "0.0";
		}
	}

	//0 表示全部正确，1 表示漏选，2 表示错选
	private int countMatchLevel(String resultAnswser, String studentAnser) {
		int countEqualResult = 0;
		// Counts the student's characters that appear in the template answer, so the order of the
		// letters does not matter.
		for (int i = 0; i < studentAnser.length(); i++) {
			if (resultAnswser.contains(String.valueOf(studentAnser.charAt(i)))) {
				countEqualResult++;
			}
		}
		//如果完全匹配
		if (countEqualResult == resultAnswser.length() &&
				countEqualResult == studentAnser.length()) {
			return 0;
		} else if (countEqualResult == studentAnser.length() &&
				countEqualResult < resultAnswser.length()) {
			//如果部分匹配，说明漏选
			return 1;
		} else {
			//包含错误答案
			return 2;
		}
	}

}
