/*
 * Describes the server's REST calls for Retrofit, which generates the implementation and turns
 * each method into an HTTP request whose path comes from Constants. Reads use GET with ids in the
 * path. Writes send either form-encoded fields or multipart parts built from RequestBody objects,
 * and methods returning Call<Void> discard the response body. The task start time, end time and
 * closed flag all go by PUT to the same task/{task_id}/ path and differ only in the field they
 * carry. postPhoto's part name adds a filename attribute to that part's Content-Disposition
 * header.
 */
package gw.raskleyka.helpers;

import gw.raskleyka.pojo.Photo;
import gw.raskleyka.pojo.Point;
import gw.raskleyka.pojo.PointComment;
import gw.raskleyka.pojo.Questionary;
import gw.raskleyka.pojo.QuestionaryCompleted;
import gw.raskleyka.pojo.Task;
import gw.raskleyka.pojo.User;

import java.util.List;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;

/**
 * Relative paths such as tasks/ are appended to the base URL, which ends in api_v1/. RequestLogin
 * begins with a slash, so Retrofit resolves it from the host root instead.
 */
public interface IApiService {

    //Authorization
    @GET(Constants.RequestLogin)
    Call<User> basicLogin();

    //получить список заданий
    @GET(Constants.RequestGetTasks)
    Call<List<Task>> getTasks();

    //получить задание
    @GET(Constants.RequestGetTask)
    Call<Task> getTask(@Path("task_id") Long task_id);

    //получить анкету
    @GET(Constants.RequestGetQuestionary)
    Call<Questionary> getQuestionary(@Path("questionary_id") Long questionary_id);

    //когда начинается задание
    @Multipart
    @Headers({"Accept: */*", "Cache-Control: no-cache"})
    @PUT(Constants.RequestPutTaskTime)
    Call<Void> putTaskStartTime(
            @Path("task_id") Long task_id,
            @Part("start_time") RequestBody start_time
    );

    //когда останавливается задание
    @Multipart
    @Headers({"Accept: */*", "Cache-Control: no-cache"})
    @PUT(Constants.RequestPutTaskTime)
    Call<Void> putTaskEndTime(
            @Path("task_id") Long task_id,
            @Part("end_time") RequestBody end_time
    );

    //когда задание завершено
    @FormUrlEncoded
    @PUT(Constants.RequestPostTaskCompleted)
    Call<Void> postTaskCompleted(
            @Path("task_id") Long task_id,
            @Field("closed") Boolean completed
    );

    //отправить контрольную точку
    @FormUrlEncoded
    @POST(Constants.RequestPostControlPoint)
    Call<Point> postControlPoint(
            @Field("task") Long task,
            @Field("coord_x") Float coord_x,
            @Field("coord_y") Float coord_y
    );

    //комментарий к контрольной точке
    @Multipart
    @Headers({"Accept: */*", "Cache-Control: no-cache"})
    @PUT(Constants.RequestPutPointComment)
    Call<PointComment> putPointComment(
            @Path("point_id") Long point_id,
            @Part("count") RequestBody count,
            @Part("comment") RequestBody comment
    );

    //когда пользователь на месте
    @Multipart
    @Headers({"Accept: */*", "Cache-Control: no-cache"})
    @PUT(Constants.RequestPutPointConfirm)
    Call<Point> putPointConfirm(
            @Part("point") RequestBody point,
            @Part("address") RequestBody address
    );

    //set location coords
    @Multipart
    @Headers({"Accept: */*", "Cache-Control: no-cache"})
    @PUT(Constants.RequestPutCoordsRequest)
    Call<Void> putCoords(
            @Part("coord_x") RequestBody coord_x,
            @Part("coord_y") RequestBody coord_y
    );

    //отправить фото
    @Multipart
    @Headers({"Accept: */*", "Cache-Control: no-cache"})
    @POST(Constants.RequestPostPhoto)
    Call<Photo> postPhoto(
            @Part("point") RequestBody point,
            @Part("photo\"; filename=\"\"") RequestBody photo
    );

    //сохранить анкету
    @FormUrlEncoded
    @POST(Constants.RequestPostQuestionary)
    Call<QuestionaryCompleted> postQuestionary(
            @Field("questionary") Long questionary,
            @Field("full_name") String full_name,
            @Field("age") String age,
            @Field("sex") String sex,
            @Field("point") String point,
            @Field("timestamp") String timestamp
    );

    /**
     * Sends one answer as form fields: the question's id, the completed questionary's id and the
     * answer text. Nothing is read from the reply.
     */
    @FormUrlEncoded
    @POST(Constants.RequestPostAnswer)
    Call<Void> postAnswer(
            @Field("questionary_question") Long questionary_question,
            @Field("questionary_completed") Long questionary_completed,
            @Field("text") String text
    );
}
